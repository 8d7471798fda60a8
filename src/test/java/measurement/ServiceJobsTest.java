/*
 * Drives the kinds that talk to the bound measurement service: sending the current screen (13),
 * disconnect handling (14), failed connections (15), finishing the upload job (16), and the queue
 * of commands held until a binder exists. Each test starts a runtime with uploading enabled and an
 * app id, then runs jobs on the runtime's thread through Worker.run.
 */
package measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.analytics.MeasurementTask;

import connection.ConnectionOutcome;

import android.content.ComponentName;
import android.os.Looper;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    private TestApp app;
    private MeasurementRuntime runtime;
    private MeasurementService service;

    @Before
    public void start() {
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        app = new TestApp().uploading().string("google_app_id", "1:111:android:aa");
        runtime = app.start(null);
        service = runtime.measurementService;
    }

    @Test
    public void kind13SendsTheCurrentScreen() {
        Worker.run(runtime, new MeasurementTask(13, new ScreenEvent(5L, "Home", "HomeActivity"), service));
        // A null screen still sends an entry, with 0 and null fields, so the service always learns
        // the package.
        Worker.run(runtime, new MeasurementTask(13, null, service));
        String pkg = runtime.context.getPackageName();
        assertEquals(Arrays.asList("5 Home HomeActivity " + pkg, "0 null null " + pkg), app.service.screens);
        // Sending marks the service as active.
        assertTrue(service.lastActiveTime > 0L);

        // Once disconnected, sending fails and is logged instead of thrown.
        Worker.run(runtime, () -> service.disconnect());
        Worker.run(runtime, new MeasurementTask(13, null, service));
        assertTrue(Worker.logs("FA").contains("Failed to send current screen to service"));
    }

    @Test
    public void kind14ReconnectsOnceAfterADisconnect() {
        ServiceConnectionHolder holder = service.connection;
        // Both disconnect callbacks run in one job. Only the first is logged, and the service ends
        // up bound again.
        Worker.run(runtime, () -> {
            new MeasurementTask(14, new ComponentName("p", "c"), holder).run();
            new MeasurementTask(14, new ComponentName("p", "c"), holder).run();
        });
        assertEquals(1, Worker.logs("FA").split("Disconnected from device MeasurementService").length - 1);
        assertNotNull(service.binder);
    }

    @Test
    public void kind15HandlesAFailedConnectionUnlessFlaggedCode7777() {
        // By default, code 7777 counts as a failed connection: there is no binder and
        // connectionFailed is set.
        Worker.run(runtime, new MeasurementTask(15, new ConnectionOutcome(7777), service.connection));
        assertNull(service.binder);
        assertTrue(service.connectionFailed);

        app.metadata.putBoolean(MeasurementFlags.IGNORE_ERROR_7777.name, true);
        // Cleared so the next assertion reflects only the flagged outcome.
        service.connectionFailed = false;
        Worker.run(runtime, new MeasurementTask(15, new ConnectionOutcome(7777), service.connection));
        assertFalse(service.connectionFailed);
        // The flag exempts only 7777; a null binding still fails.
        Worker.run(runtime, new MeasurementTask(15, new ConnectionOutcome(ServiceConnectionHolder.NULL_BINDING), service.connection));
        assertTrue(service.connectionFailed);
    }

    @Test
    public void kind16FinishesTheUploadJob() {
        JobServiceBridge jobService = Robolectric.setupService(JobServiceBridge.class);
        jobService.onStartJob(null);
        // The job is reported finished only after the main looper has run its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(jobService).getIsJobFinished());
    }

    @Test
    public void queuedCommandsRunInOrderOnceTheServiceConnects() {
        List<String> ran = new ArrayList<>();
        // Posted to the runtime's thread. After the disconnect there is no binder, so both
        // commands are held.
        runtime.executor.post(() -> {
            service.disconnect();
            service.runOrQueue(() -> ran.add("first " + (service.binder != null)));
            service.runOrQueue(() -> ran.add("second"));
        });
        shadowOf(runtime.executor.handler.getLooper()).idle();
        assertTrue(ran.isEmpty());
        // The main looper delivers the reconnection. Idling the runtime then runs the held
        // commands in order, and the first one already sees a binder.
        shadowOf(Looper.getMainLooper()).idle();
        Worker.idle(runtime);
        assertEquals(Arrays.asList("first true", "second"), ran);
    }
}
