/*
 * Passes its context to AdViewBase, which gives each view its own AdFetcher.
 */
package admanager;

import app.analytics.AdViewBase;

import android.content.Context;

/** The ad view of the ad manager. */
public class ManagerAdView extends AdViewBase {

    public ManagerAdView(Context context) {
        super(context);
    }
}
