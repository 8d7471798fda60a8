package admanager;

import android.content.Context;

import app.analytics.AdViewBase;

/** The ad view of the ad manager. */
public class ManagerAdView extends AdViewBase {

    public ManagerAdView(Context context) {
        super(context);
    }
}
