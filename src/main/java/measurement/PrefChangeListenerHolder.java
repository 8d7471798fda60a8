/*
 * Listens for preference changes and, for keys starting with IABTCF_, schedules the manager's
 * tcfTask after 500 ms. Other keys and a null key are ignored. manager and its tcfTask must be set
 * before a matching change arrives.
 */
package measurement;

import android.content.SharedPreferences;

/** Schedules the manager's TCF refresh when a consent platform changes an IABTCF_ value. */
public final class PrefChangeListenerHolder implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** A platform writes several values at once; one refresh follows them. */
    public static final long TCF_REFRESH_DELAY_MILLIS = 500L;

    public MeasurementManager manager;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (key != null && key.startsWith("IABTCF_")) {
            manager.tcfTask.schedule(TCF_REFRESH_DELAY_MILLIS);
        }
    }
}
