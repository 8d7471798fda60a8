/*
 * Records what the app decides about measurement and acts on it, mostly on the worker thread.
 * Consent, DMA consent, the enabled setting, trigger timestamps and TCF values go into the
 * measurement SharedPreferences owned by MeasurementPreferences. The consent in force and the app
 * instance id stay in fields that MeasurementService.buildAppInfo reads. Changing the enabled
 * setting re-reads the runtime's measurement state and then either sends app info to the service
 * or disconnects from it. Pending trigger URIs and TCF refreshes run through PrefChangeListener
 * tasks of kinds 0 and 2.
 */
package measurement;

import app.analytics.MeasurementComponent;

import lookup.ServiceLocator;

import android.content.SharedPreferences;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Measurement's state as the app sets it: consent, collection, user properties, triggers and TCF data. */
public final class MeasurementManager extends MeasurementComponent {

    public final ConsentHelper consentHelper;
    /**
     * Filled elsewhere and emptied by processTriggers; getPendingTriggers hands out this same live
     * list, not a copy.
     */
    public final List<ReferrerEvent> pendingTriggers = new ArrayList<>();
    public PrefChangeListener triggerUriTask;
    public PrefChangeListener tcfTask;
    public PrefChangeListenerHolder prefListener;
    public EventInterceptorHook interceptor;
    /** The consent in force and the app instance id, as last handed to the manager. */
    public ConsentSettings consent;
    public String appInstanceId;

    public MeasurementManager(MeasurementRuntime runtime) {
        super(runtime);
        consentHelper = new ConsentHelper(runtime);
        ready();
    }

    /** Stores the consent and its source; {@code applyNow} also puts it in force. */
    public void setConsent(ConsentSettings consent, boolean applyNow) {
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // a following getConsentSettings already sees the new value.
        getPreferences().getSharedPreferences().edit()
                .putString("consent_settings", ConsentStatus.serialize(consent.consents))
                .putInt("consent_source", consent.source)
                .apply();
        // Without applyNow the consent only waits in storage, and buildAppInfo keeps using the
        // previous consent field until applyConsent runs.
        if (applyNow) {
            applyConsent(consent);
        }
    }

    /** Puts the consent in force: the app info sent to the service carries it. */
    public void applyConsent(ConsentSettings consent) {
        this.consent = consent;
    }

    /** Stores the DMA consent; the service gets it with the next consent snapshot. */
    public void setDmaConsent(DmaConsent consent, boolean unused) {
        getPreferences().getSharedPreferences().edit().putString("dma_consent_settings", consent.serialized).apply();
    }

    /** Stores the app's setting when {@code persist} (null clears it); collection then follows the state. */
    public void setMeasurementEnabled(Boolean enabled, boolean persist) {
        checkOnWorkerThread();
        if (persist) {
            SharedPreferences.Editor editor = getPreferences().getSharedPreferences().edit();
            if (enabled == null) {
                editor.remove("measurement_enabled");
            } else {
                editor.putBoolean("measurement_enabled", enabled);
            }
            editor.apply();
        }
        // The decision comes from getMeasurementState, whether or not anything was written, so a
        // cleared setting falls back to the manifest flags. For example, persisting false gives
        // state 3, and the service is disconnected.
        if (((MeasurementRuntime) runtime).isMeasurementEnabled()) {
            startCollection();
        } else {
            ServiceLocator.measurementService((MeasurementRuntime) runtime).disconnect();
        }
    }

    /** Sets a user property; allow_personalized_ads is kept as the ad personalization signal. */
    public void setUserProperty(String origin, String name, String value, boolean fromApp, long timestamp) {
        getLogger().verbose.log("Setting user property", origin, name, value, timestamp);
        // Other property names are only logged here; a null value is stored as is.
        if ("allow_personalized_ads".equals(name)) {
            getPreferences().adPersonalizationSignal.set(value);
        }
    }

    public void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    /** Connects the measurement service and sends it the app info. */
    public void startCollection() {
        MeasurementService service = ServiceLocator.measurementService((MeasurementRuntime) runtime);
        // Kind 4 sends the app info without the user id; if the service is not bound yet,
        // runOrQueue holds the command and starts binding.
        service.runOrQueue(new ServiceEventDispatcher(service, service.buildAppInfo(false), 4));
    }

    /** The component that keeps the session. */
    public MeasurementComponent getSessionTracker() {
        return ((MeasurementRuntime) runtime).clientComponent;
    }

    public List<ReferrerEvent> getPendingTriggers() {
        return pendingTriggers;
    }

    /** Handles the pending trigger URIs: their timestamps are stored, so the same events are skipped later. */
    public void processTriggers() {
        checkOnWorkerThread();
        SparseArray<Long> timestamps = getPreferences().getTriggerTimestamps();
        for (ReferrerEvent event : pendingTriggers) {
            getLogger().verbose.log("Processing trigger URI", event.key, event.timestamp);
            // Keeps the larger of the event's time and the stored time, so an older event cannot
            // move a key backwards: stored 500 and event 300 leaves 500. A missing key counts as
            // 0.
            timestamps.put(event.key, Math.max(event.timestamp, timestamps.get(event.key, 0L)));
        }
        // Each pending event is consumed by one call, so a later run does not store it again.
        pendingTriggers.clear();
        getPreferences().setTriggerTimestamps(timestamps);
    }

    /** Keeps the IABTCF_ values of the default preferences in the measurement prefs when they changed. */
    public void refreshTcfData() {
        checkOnWorkerThread();
        // A TreeMap sorts the keys, so toString gives the same text for the same values whatever
        // order getAll returns, and the string comparison below sees only real changes.
        TreeMap<String, Object> tcf = new TreeMap<>();
        for (Map.Entry<String, ?> entry : getPreferences().getDefaultSharedPreferences().getAll().entrySet()) {
            if (entry.getKey().startsWith("IABTCF_")) {
                tcf.put(entry.getKey(), entry.getValue());
            }
        }
        SharedPreferences prefs = getPreferences().getSharedPreferences();
        String stored = tcf.toString();
        // Before the first store the read gives null, so the first run always writes; later runs
        // write only when an IABTCF_ value was added, removed or changed.
        if (!stored.equals(prefs.getString("stored_tcf_param", null))) {
            getLogger().debug.log("TCF data changed", stored);
            prefs.edit().putString("stored_tcf_param", stored).apply();
        }
    }
}
