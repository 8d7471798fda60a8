/*
 * Starts measurement on a Robolectric application and checks what startup writes to the
 * measurement preferences file, what it sends to the service and what it logs. One test follows a
 * first start and then a restart with a different app id. One checks how consent from the manifest
 * and from the init bundle is ranked by source. One walks through each state that keeps collection
 * off.
 */
package measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.analytics.MeasurementTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.internal.measurement.zzdz;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        // The same file the runtime uses; reading it directly checks what was persisted rather
        // than anything held in memory.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartThenRestartWithAChangedAppId() throws Exception {
        TestApp app = new TestApp().uploading().string("google_app_id", "1:111:android:aa");
        // On a first start nothing was opened before, the app id and first open time are stored,
        // and one app info with that id reaches the service.
        MeasurementRuntime first = app.start(null);
        assertFalse(first.preferences.hasBeenOpened);
        assertEquals("1:111:android:aa", prefs.getString("gmp_app_id", null));
        assertEquals(first.startTime, prefs.getLong("first_open_time", 0L));
        assertEquals("manual_install", first.identity.installerPackage);
        assertEquals("1:111:android:aa", app.service.appInfos.get(0).appId);
        assertTrue(first.preferences.startupComplete.get());
        assertFalse(Worker.logs("FA").contains("Not all components initialized"));
        // Kind 5 on a runtime that has already started fails instead of initializing again.
        RuntimeException again = Worker.run(first, new MeasurementTask(5, new EventBatch(1L, null), first));
        assertEquals("Can't initialize twice", again.getMessage());

        // Values the restart must keep or drop when the app id changes.
        prefs.edit().putBoolean("measurement_enabled", true).putString("app_instance_id", "id-1").commit();
        // Waits so the second start time differs from the first; that lets the first_open_time
        // check show the value was rewritten.
        Thread.sleep(5);
        TestApp clientUpload = new TestApp().uploading().string("google_app_id", "1:222:android:bb");
        // With client upload on, startup schedules one job and registers one receiver for batches.
        clientUpload.metadata.putBoolean(MeasurementFlags.CLIENT_UPLOAD.name, true);
        MeasurementRuntime second = clientUpload.start(null);
        assertTrue(second.preferences.hasBeenOpened);
        assertEquals(1, second.jobScheduling.scheduler.getAllPendingJobs().size());
        assertEquals(1, shadowOf(clientUpload.app).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.getIntentFilter().hasAction("com.google.android.gms.measurement.BATCHES_AVAILABLE")).count());
        assertTrue(Worker.logs("FA").contains("Rechecking which service to use due to a GMP App Id change"));
        assertEquals("1:222:android:bb", prefs.getString("gmp_app_id", null));
        // An app id change resets first_open_time and clears app_instance_id but keeps
        // measurement_enabled.
        assertEquals(second.startTime, prefs.getLong("first_open_time", 0L));
        assertTrue(prefs.getBoolean("measurement_enabled", false));
        assertNull(prefs.getString("app_instance_id", null));
    }

    @Test
    public void consentFromTheManifestAndTheInitBundleFollowsPrecedence() {
        // Five cases fix the ranking: -10 outranks 100 but not 30, 30 outranks -10 and itself, and
        // 40 doesn't outrank 30.
        assertTrue(ConsentSettings.hasPrecedence(-10, 100));
        assertFalse(ConsentSettings.hasPrecedence(-10, 30));
        assertTrue(ConsentSettings.hasPrecedence(30, -10));
        assertTrue(ConsentSettings.hasPrecedence(30, 30));
        assertFalse(ConsentSettings.hasPrecedence(40, 30));

        TestApp app = new TestApp().string("google_app_id", "1:111:android:aa");
        // Manifest defaults are stored with source -10, for both the storage consent and the DMA
        // consent.
        app.metadata.putBoolean("google_analytics_default_allow_analytics_storage", false);
        app.metadata.putBoolean("google_analytics_default_allow_ad_user_data", true);
        MeasurementRuntime runtime = app.start(null);
        assertEquals(-10, prefs.getInt("consent_source", 100));
        assertFalse(runtime.preferences.getConsentSettings().isGranted(ConsentType.ANALYTICS_STORAGE));
        DmaConsent dma = DmaConsent.parse(prefs.getString("dma_consent_settings", null));
        assertEquals(-10, dma.source);
        assertEquals(ConsentStatus.GRANTED, dma.consents.get(ConsentType.AD_USER_DATA));

        // Consent set by the app (source 30) outranks the manifest; with a GMP app id it is reset to -10.
        prefs.edit().putInt("consent_source", 30).putString("consent_settings", "10").commit();
        new TestApp().string("google_app_id", "1:111:android:aa").start(null);
        assertEquals(-10, prefs.getInt("consent_source", 100));
        assertEquals("----", prefs.getString("consent_settings", null));

        // Without a GMP app id, the init bundle's consent is taken at source 30.
        prefs.edit().clear().commit();
        zzdz initParams = new zzdz();
        initParams.zzg = new Bundle();
        initParams.zzg.putString("analytics_storage", "denied");
        initParams.zzg.putString("ad_personalization", "granted");
        // The init bundle's values are stored; ad_personalization granted gives a stored signal of
        // true.
        MeasurementRuntime bundled = new TestApp().start(initParams);
        assertEquals(30, prefs.getInt("consent_source", 100));
        assertFalse(bundled.preferences.getConsentSettings().isGranted(ConsentType.ANALYTICS_STORAGE));
        assertEquals(30, DmaConsent.parse(prefs.getString("dma_consent_settings", null)).source);
        assertEquals("true", bundled.preferences.adPersonalizationSignal.get());
    }

    @Test
    public void eachMeasurementStateIsLoggedAndOnlyStateZeroCollects() {
        // Each row pairs a setting that turns collection off with the log text expected for it.
        String[][] cases = {
            {"firebase_analytics_collection_deactivated", "App measurement deactivated via the manifest"},
            {"firebase_analytics_collection_enabled", "App measurement disabled via the manifest"},
            {"firebase_data_collection_default_enabled", "disabled via the global data collection setting"},
            {"measurement_enabled", "disabled by setAnalyticsCollectionEnabled(false)"},
            {"consent_settings", "disabled due to denied storage consent"},
        };
        // Without uploading(), startup only logs why uploads can't happen.
        new TestApp().string("google_app_id", "1:111:android:aa").start(null);
        assertTrue(Worker.logs("FA").contains("App is missing INTERNET permission"));
        assertTrue(Worker.logs("FA").contains("AppMeasurementReceiver not registered/enabled"));
        assertTrue(Worker.logs("FA").contains("Uploading is not possible. App measurement disabled"));
        for (String[] state : cases) {
            // Preferences and logs are cleared for each case, so one case's state and messages
            // don't carry into the next.
            prefs.edit().clear().commit();
            ShadowLog.clear();
            TestApp app = new TestApp().uploading().string("google_app_id", "1:111:android:aa");
            if (state[0].equals("measurement_enabled")) {
                prefs.edit().putBoolean("measurement_enabled", false).commit();
            } else if (state[0].equals("consent_settings")) {
                prefs.edit().putString("consent_settings", "-0").commit();
            } else {
                // Of the manifest keys, the deactivated one is set true and the others false.
                app.metadata.putBoolean(state[0], state[0].endsWith("deactivated"));
            }
            app.start(null);
            assertTrue(state[1], Worker.logs("FA").contains(state[1]));
            // In every case, startup sends no app info.
            assertTrue(state[1], app.service.appInfos.isEmpty());
            // Collection deactivated in the manifest writes no deferred collection.
            assertEquals(state[1], !state[0].endsWith("deactivated"), prefs.getBoolean("deferred_analytics_collection", false));
        }
    }
}
