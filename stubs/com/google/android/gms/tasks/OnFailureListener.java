package com.google.android.gms.tasks;

/** Stand-in for the listener that hears a task's failure. */
public interface OnFailureListener {

    void onFailure(Exception failure);
}
