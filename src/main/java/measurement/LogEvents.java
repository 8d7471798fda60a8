/*
 * Checks the log level before building any text, so a suppressed message costs only that check.
 */
package measurement;

import android.util.Log;

/** Log messages of one level under one tag. */
public final class LogEvents {

    public final String tag;
    public final int priority;

    public LogEvents(String tag, int priority) {
        this.tag = tag;
        this.priority = priority;
    }

    /** Logs the message with its values, when android's log takes this level. */
    public void log(String message, Object... values) {
        // By default a tag logs only INFO and above.
        if (!Log.isLoggable(tag, priority)) {
            return;
        }
        StringBuilder text = new StringBuilder(message);
        for (int i = 0; i < values.length; i++) {
            // Values follow a colon and are separated by commas, so log("Result", "a", 2) prints
            // "Result: a, 2".
            text.append(i == 0 ? ": " : ", ").append(values[i]);
        }
        Log.println(priority, tag, text.toString());
    }
}
