/*
 * Wraps the Activity that shows the app; the reference is final.
 */
package display;

import android.app.Activity;

/** The activity that shows the app. */
public class DisplayHost {

    public final Activity activity;

    public DisplayHost(Activity activity) {
        this.activity = activity;
    }
}
