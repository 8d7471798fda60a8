/*
 * Sends an error message and its throwable to Android's log under the tag Ads.
 */
package adlogging;

import android.util.Log;

/** Logs ads errors. */
public final class AdLog {

    public static void error(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
