/*
 * Wraps the measurement SharedPreferences that the runtime's other components read and write, and
 * opens the app's default preferences where IABTCF_ values live. The reading methods here need
 * sharedPreferences to have been assigned first. It reads stored consent, the last pause time for
 * session expiry, and the trigger timestamps that MeasurementManager.processTriggers rewrites.
 * ConsentSnapshot packs the consent values into a Bundle for the service.
 */
package measurement;

import app.analytics.MeasurementComponent;

import storage.StringPreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.concurrent.atomic.AtomicBoolean;

/** The measurement preferences, opened by the start (kind 5). */
public final class MeasurementPreferences extends MeasurementComponent {

    /** A session ends once the app has been paused this long. */
    public static final long SESSION_TIMEOUT_MILLIS = 30 * 60 * 1000L;

    /**
     * Stays null until assigned outside this class; every reading method here dereferences it
     * directly.
     */
    public SharedPreferences sharedPreferences;
    public boolean hasBeenOpened;
    public MeasurementTimer healthMonitor;
    public final FirstOpenStore sessionId = new FirstOpenStore(this, "session_id");
    public final FirstOpenStore firstOpenTime = new FirstOpenStore(this, "first_open_time");
    public final StringPreference appInstanceId = new StringPreference(this, "app_instance_id");
    public final StringPreference rolloutState = new StringPreference(this, "rollout_state");
    public final StringPreference consentDiagnostics = new StringPreference(this, "consent_diagnostics");
    /** allow_personalized_ads, as the manager last set it. */
    public final StringPreference adPersonalizationSignal = new StringPreference(this, "allow_personalized_ads");
    public final ConsentSnapshot consentSnapshot = new ConsentSnapshot();
    public final AtomicBoolean startupComplete = new AtomicBoolean();

    public MeasurementPreferences(MeasurementRuntime runtime) {
        super(runtime);
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /** The app's default preferences, where a consent platform keeps its TCF values. */
    public SharedPreferences getDefaultSharedPreferences() {
        MeasurementRuntime runtime = (MeasurementRuntime) this.runtime;
        // Builds the file name the way Android's default preferences do, package name plus
        // "_preferences"; for example com.example.app gives com.example.app_preferences.
        return runtime.context.getSharedPreferences(runtime.context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** The stored consent; a missing source reads as 100. */
    public ConsentSettings getConsentSettings() {
        // When nothing was stored, ConsentStatus.parse receives null.
        return new ConsentSettings(ConsentStatus.parse(sharedPreferences.getString("consent_settings", null)),
                sharedPreferences.getInt("consent_source", 100));
    }

    /** Whether the app was paused, at last_pause_time, for longer than the session timeout. */
    public boolean isSessionExpired(long now) {
        long lastPause = sharedPreferences.getLong("last_pause_time", 0L);
        // A stored 0 means no pause was recorded, so the session counts as live. With a pause at
        // 1,000,000 ms and now at 2,900,000, the gap of 1,900,000 exceeds the 1,800,000 ms
        // timeout, so the session has expired.
        return lastPause != 0L && now - lastPause > SESSION_TIMEOUT_MILLIS;
    }

    /** The newest trigger timestamp of each key, stored as "key:timestamp" pairs. */
    public SparseArray<Long> getTriggerTimestamps() {
        SparseArray<Long> timestamps = new SparseArray<>();
        // Text "3:500,7:900" gives key 3 → 500 and key 7 → 900. Empty text splits into one empty
        // piece, which the isEmpty check skips. A non-numeric part makes the parse throw
        // NumberFormatException.
        String stored = sharedPreferences.getString("trigger_timestamps", "");
        for (String pair : stored.split(",")) {
            if (!pair.isEmpty()) {
                String[] parts = pair.split(":");
                timestamps.put(Integer.parseInt(parts[0]), Long.parseLong(parts[1]));
            }
        }
        return timestamps;
    }

    public void setTriggerTimestamps(SparseArray<Long> timestamps) {
        StringBuilder stored = new StringBuilder();
        // SparseArray walks its keys in ascending order, so keys 7 and 3 are written as
        // "3:500,7:900", the form getTriggerTimestamps reads back.
        for (int i = 0; i < timestamps.size(); i++) {
            stored.append(i == 0 ? "" : ",").append(timestamps.keyAt(i)).append(':').append(timestamps.valueAt(i));
        }
        sharedPreferences.edit().putString("trigger_timestamps", stored.toString()).apply();
    }

    public void setDeferredAnalyticsCollection(boolean deferred) {
        sharedPreferences.edit().putBoolean("deferred_analytics_collection", deferred).apply();
    }

    /** The stored consent as the measurement service takes it. */
    public final class ConsentSnapshot {

        /**
         * A missing consent_source reads as 100 here too, as in getConsentSettings, so both
         * readers agree.
         */
        public Bundle read() {
            Bundle snapshot = new Bundle();
            snapshot.putString("consent_settings", sharedPreferences.getString("consent_settings", null));
            snapshot.putInt("consent_source", sharedPreferences.getInt("consent_source", 100));
            snapshot.putString("dma_consent_settings", sharedPreferences.getString("dma_consent_settings", null));
            return snapshot;
        }
    }
}
