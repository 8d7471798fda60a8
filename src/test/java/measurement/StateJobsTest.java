/*
 * Checks the MeasurementTask kinds that change stored state on the runtime: user properties (6),
 * user id (7), trigger timestamps (8), the event interceptor (9), session id (10), DMA consent
 * (11), the collection setting (12) and store tasks (17). Every test gets a fresh runtime with
 * uploading and an app id, runs its jobs with Worker.run, and then checks the database,
 * preferences, logs or what the service received.
 */
package measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.analytics.MeasurementTask;

import interception.DynamiteEventInterceptor;

import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.internal.measurement.zzdq;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StateJobsTest {

    private TestApp app;
    private MeasurementRuntime runtime;

    @Before
    public void start() {
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        app = new TestApp().uploading().string("google_app_id", "1:111:android:aa");
        runtime = app.start(null);
    }

    private String userProperty(EventStore store, String name) {
        // MAX over no rows still returns one row, and COALESCE turns its null into an empty
        // string. So a missing property reads as '' instead of failing the query. The app id is
        // fixed to 1:111.
        return DatabaseUtils.stringForQuery(store.database,
                "SELECT COALESCE(MAX(value), '') FROM user_attributes WHERE app_id = ? AND name = ?", new String[] {"1:111", name});
    }

    @Test
    public void kind6SetsAndRemovesUserPropertiesOfKnownApps() {
        EventStore store = runtime.getLocalStore();
        // Registers 1:111 so properties for it are accepted.
        store.database.execSQL("INSERT INTO apps (app_id) VALUES (?)", new Object[] {"1:111"});
        AppMeasurementServiceTask task = new AppMeasurementServiceTask(store);
        Worker.run(runtime, new MeasurementTask(6, new UserPropertyUpdate("1:111", new AbstractMap.SimpleEntry<>("plan", "gold")), task));
        assertEquals("gold", userProperty(store, "plan"));
        // A null value removes the property.
        Worker.run(runtime, new MeasurementTask(6, new UserPropertyUpdate("1:111", new AbstractMap.SimpleEntry<>("plan", null)), task));
        assertEquals("", userProperty(store, "plan"));
        // An app with no apps row gets nothing written. The table is empty, which also shows that
        // the earlier removal deleted the row.
        Worker.run(runtime, new MeasurementTask(6, new UserPropertyUpdate("9:999", new AbstractMap.SimpleEntry<>("plan", "gold")), task));
        assertEquals(0L, DatabaseUtils.queryNumEntries(store.database, "user_attributes"));
    }

    @Test
    public void kind7ResetsTheIdentityOnlyWhenAUserIdChanges() {
        Worker.run(runtime, new MeasurementTask(7, runtime.manager, "alice"));
        // Repeating the same id isn't a change, so no reset happens and lastResetTime stays 0.
        Worker.run(runtime, new MeasurementTask(7, runtime.manager, "alice"));
        assertEquals(0L, runtime.identity.lastResetTime);
        // A different id is stored and causes a reset.
        Worker.run(runtime, new MeasurementTask(7, runtime.manager, "bob"));
        assertEquals("bob", runtime.identity.userId);
        assertTrue(runtime.identity.lastResetTime > 0L);
    }

    @Test
    public void kind8ProcessesOnlyTriggersNewerThanTheStoredOnes() {
        List<ReferrerEvent> events = Arrays.asList(new ReferrerEvent(1, 100L), new ReferrerEvent(2, 200L));
        Worker.run(runtime, new MeasurementTask(8, runtime.manager, events));
        // The latest processed time of each trigger is kept under its id.
        assertEquals(Long.valueOf(200L), runtime.preferences.getTriggerTimestamps().get(2));
        // Counts the processing log lines so far. The split length is one more than the count, and
        // that extra one cancels in the later comparison.
        int processed = Worker.logs("FA").split("Processing trigger URI").length;
        // Trigger 1 at 100 is not newer than the stored 100 and is skipped, while 1 at 150 is
        // processed and stored, adding exactly one log line.
        Worker.run(runtime, new MeasurementTask(8, runtime.manager, Arrays.asList(new ReferrerEvent(1, 100L), new ReferrerEvent(1, 150L))));
        assertEquals(processed + 1, Worker.logs("FA").split("Processing trigger URI").length);
        assertEquals(Long.valueOf(150L), runtime.preferences.getTriggerTimestamps().get(1));
    }

    @Test
    public void kind9SetsTheInterceptorOnce() {
        AppMeasurementDynamiteService service = new AppMeasurementDynamiteService();
        service.a = runtime;
        DynamiteEventInterceptor interceptor = new DynamiteEventInterceptor();
        // Setting the same interceptor again is accepted without error. Only a different one is
        // refused, and the first stays set.
        assertNull(Worker.run(runtime, new MeasurementTask(9, interceptor, service)));
        assertNull(Worker.run(runtime, new MeasurementTask(9, interceptor, service)));
        RuntimeException refused = Worker.run(runtime, new MeasurementTask(9, new DynamiteEventInterceptor(), service));
        assertEquals("EventInterceptor already set.", refused.getMessage());
        assertEquals(interceptor, runtime.manager.interceptor);
    }

    @Test
    public void kind10SendsTheSessionIdOfALiveGrantedSession() {
        zzdq receiver = new zzdq();
        runtime.preferences.sessionId.set(42L);
        // With session id 42 and nothing else changed, the result carries 42 under r.
        Worker.run(runtime, new MeasurementTask(10, receiver, runtime.manager));
        assertEquals(42L, receiver.result.getLong("r"));

        // Each row changes one input so that no session id is sent.
        String[][] noSession = {{"last_pause_time", "expired"}, {"session_id", "0"}, {"consent_settings", "-0"}};
        for (String[] input : noSession) {
            runtime.preferences.sessionId.set(42L);
            if (input[0].equals("consent_settings")) {
                runtime.preferences.getSharedPreferences().edit().putString("consent_settings", "-0").commit();
            } else {
                // last_pause_time is removed, then the row's key is written: either a pause older
                // than the session timeout by one second, or a session id of 0.
                runtime.preferences.getSharedPreferences().edit().remove("last_pause_time")
                        .putLong(input[0], input[0].equals("session_id") ? 0L
                                : System.currentTimeMillis() - MeasurementPreferences.SESSION_TIMEOUT_MILLIS - 1000L).commit();
            }
            // A fresh bundle each time, so a null result shows that the job replaced it.
            receiver.result = new Bundle();
            Worker.run(runtime, new MeasurementTask(10, receiver, runtime.manager));
            assertNull(input[0], receiver.result);
        }
    }

    @Test
    public void kind11StoresAndSendsDmaConsentOnlyFromASourceWithPrecedence() {
        // Consent from source 20 is stored and forwarded in the service call.
        DmaConsent proposed = DmaConsent.fromBundle(20, bundle("ad_user_data", "denied"));
        int sent = app.service.consents.size();
        Worker.run(runtime, new MeasurementTask(11, proposed, runtime.manager));
        assertEquals(proposed.serialized, runtime.preferences.getSharedPreferences().getString("dma_consent_settings", null));
        assertEquals(proposed.serialized, app.service.consents.get(sent).getString("dma_consent_settings"));

        // Source 30 doesn't outrank 20, so the stored value is unchanged and the rejection is
        // logged.
        Worker.run(runtime, new MeasurementTask(11, DmaConsent.fromBundle(30, bundle("ad_user_data", "granted")), runtime.manager));
        assertEquals(proposed.serialized, runtime.preferences.getSharedPreferences().getString("dma_consent_settings", null));
        assertTrue(Worker.logs("FA").contains("Lower precedence consent source ignored, proposed source: 30"));

        // An older measurement service gets the app info instead.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.setLongVersionCode(200000L);
        shadowOf(runtime.context.getPackageManager()).installPackage(gms);
        int appInfos = app.service.appInfos.size();
        // The count taken just before shows exactly one app info sent for this consent.
        Worker.run(runtime, new MeasurementTask(11, DmaConsent.fromBundle(10, bundle("ad_user_data", "granted")), runtime.manager));
        assertEquals(appInfos + 1, app.service.appInfos.size());
    }

    @Test
    public void kind12StoresTheSettingAndCollectionFollowsIt() {
        Worker.run(runtime, new MeasurementTask(12, Boolean.FALSE, runtime.manager));
        // The false setting is stored and the service is disconnected.
        assertFalse(runtime.preferences.getSharedPreferences().getBoolean("measurement_enabled", true));
        assertNull(runtime.measurementService.binder);
        int appInfos = app.service.appInfos.size();
        Worker.run(runtime, new MeasurementTask(12, Boolean.TRUE, runtime.manager));
        // Turning collection back on reconnects and sends one more app info.
        assertNotNull(runtime.measurementService.binder);
        assertEquals(appInfos + 1, app.service.appInfos.size());
    }

    @Test
    public void kind17RunsAQueuedStoreTask() {
        List<String> ran = new ArrayList<>();
        // The store runs the given Runnable within the job.
        Worker.run(runtime, new MeasurementTask(17, runtime.getLocalStore(), (Runnable) () -> ran.add("task")));
        assertEquals(Arrays.asList("task"), ran);
    }

    /**
     * Builds a bundle holding a single string entry.
     */
    private static Bundle bundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
