/*
 * Retries failed refreshes on the main looper: retry posts the same Runnable again after 30,000
 * ms, which is 30 seconds.
 */
package authsession;

import measurement.LogEvents;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** Refreshes tokens; a failed refresh is run again after a delay. */
public class TokenRefresher {

    /**
     * Logs at VERBOSE, which is below Android's default INFO level for a tag.
     */
    public static final LogEvents logger = new LogEvents("TokenRefresher", Log.VERBOSE);

    public final Handler handler = new Handler(Looper.getMainLooper());
    public static final long RETRY_DELAY_MILLIS = 30_000L;

    /** Runs the refresh task again after the retry delay. */
    public void retry(Runnable refresh) {
        handler.postDelayed(refresh, RETRY_DELAY_MILLIS);
    }
}
