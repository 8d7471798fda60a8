/*
 * Adds a latency to the report under its name as decimal text, so 250 ms becomes "250".
 */
package measurement;

import com.google.android.gms.internal.ads.zzdqf;

/** Puts measured values in reports. */
public final class ConfigUtils {

    public static void recordLatency(zzdqf report, String name, long millis) {
        report.zza(name, Long.toString(millis));
    }
}
