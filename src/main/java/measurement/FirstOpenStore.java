/*
 * Every call goes through the preferences' SharedPreferences, so values persist across runs.
 */
package measurement;

/** One long in the measurement preferences; 0 when absent. */
public final class FirstOpenStore {

    public final MeasurementPreferences preferences;
    public final String key;

    public FirstOpenStore(MeasurementPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public long get() {
        return preferences.getSharedPreferences().getLong(key, 0L);
    }

    public void set(long value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the value.
        preferences.getSharedPreferences().edit().putLong(key, value).apply();
    }
}
