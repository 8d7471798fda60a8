/*
 * Holds one LogEvents per level, all under the tag FA, so every component logs through
 * getLogger().verbose, .error and the rest; forAppId wraps an app id in a value meant to be passed
 * to those log calls.
 */
package measurement;

import android.util.Log;

/** The runtime's log, under tag FA. */
public final class MeasurementLogger {

    public final LogEvents error = new LogEvents("FA", Log.ERROR);
    public final LogEvents warn = new LogEvents("FA", Log.WARN);
    public final LogEvents notice = new LogEvents("FA", Log.WARN);
    public final LogEvents info = new LogEvents("FA", Log.INFO);
    public final LogEvents debug = new LogEvents("FA", Log.DEBUG);
    public final LogEvents verbose = new LogEvents("FA", Log.VERBOSE);
    public final LogEvents internalError = new LogEvents("FA", Log.ERROR);

    /** A log value that prints the app id. */
    public static AppInfoLogger forAppId(String appId) {
        return new AppInfoLogger(appId);
    }
}
