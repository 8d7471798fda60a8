/*
 * Pairs the preferences with a sampling interval in milliseconds; both fields are final and set at
 * construction.
 */
package measurement;

/** The health monitor's sampling period, kept with the preferences it samples. */
public final class MeasurementTimer {

    public final MeasurementPreferences preferences;
    public final long intervalMillis;

    public MeasurementTimer(MeasurementPreferences preferences, long intervalMillis) {
        this.preferences = preferences;
        this.intervalMillis = intervalMillis;
    }
}
