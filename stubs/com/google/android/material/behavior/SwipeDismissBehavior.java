package com.google.android.material.behavior;

import dragging.DragHelper;

import android.view.View;

/** Stand-in for the swipe-to-dismiss behaviour: it holds the drag helper of its view. */
public class SwipeDismissBehavior<V extends View> {

    /**
     * Only this field is kept: unlike Material's class, this stub is no CoordinatorLayout
     * behaviour and handles no touches or drags.
     */
    public DragHelper a;
}
