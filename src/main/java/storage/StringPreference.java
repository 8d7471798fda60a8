/*
 * Reads and writes one string under a fixed key in the preferences that MeasurementPreferences
 * supplies.
 */
package storage;

import measurement.MeasurementPreferences;

/** One string in the measurement preferences. */
public class StringPreference {

    public final MeasurementPreferences preferences;
    public final String key;

    public StringPreference(MeasurementPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    /**
     * Returns null when nothing is stored under key.
     */
    public String get() {
        return preferences.getSharedPreferences().getString(key, null);
    }

    public void set(String value) {
        // apply() updates memory at once and writes to disk in the background, so a following
        // get() already sees the value.
        preferences.getSharedPreferences().edit().putString(key, value).apply();
    }
}
