/*
 * A ViewGroup that builds its own AdFetcher from its context and positions no children.
 */
package app.analytics;

import android.content.Context;
import android.view.ViewGroup;

/** An ad view: its delegate loads the ads it shows. */
public class AdViewBase extends ViewGroup {

    /**
     * Final and set in the constructor, so a view always has a fetcher.
     */
    public final AdFetcher delegate;

    public AdViewBase(Context context) {
        super(context);
        delegate = new AdFetcher(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The view lays out no children: no job adds one.
    }
}
