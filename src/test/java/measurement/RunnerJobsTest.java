/*
 * Covers the MeasurementTask kinds that run work rather than hold state: a delayed runner (kind
 * 3), the start-time runners for triggers and TCF data, the serial queue worker (23), load latency
 * (24), callback delivery (26, 27), swipe settling (28), and the default branch, reached here with
 * kind 29. Time is driven through Robolectric: Worker.advance and Worker.idle on the runtime's
 * looper, ShadowSystemClock for elapsed time, and the main looper for frame work.
 */
package measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.analytics.MeasurementTask;

import display.BackgroundApplier;
import display.DisplayHost;

import dragging.DragHelper;

import flags.FeatureToggle;

import fonts.TypefaceCallback;

import functions.ValueConsumer;

import holders.ValueHolder;

import serial.SerialTaskQueue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.internal.ads.zzdqf;
import com.google.android.material.behavior.SwipeDismissBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RunnerJobsTest {

    @Test
    public void kind3RunsADelayedRunnerOncePerScheduling() {
        MeasurementRuntime runtime = new TestApp().start(null);
        int[] runs = new int[1];
        CollectionToggle runner = new CollectionToggle(runtime) {
            @Override
            public void execute() {
                runs[0]++;
            }
        };
        runner.schedule(1000L);
        // Scheduling again before the delay has passed still gives only one run.
        runner.schedule(1000L);
        Worker.advance(runtime, Duration.ofSeconds(1));
        assertEquals(1, runs[0]);
        runner.schedule(1000L);
        // Cancelling after scheduling means the next second passes with no run.
        runner.cancel();
        Worker.advance(runtime, Duration.ofSeconds(1));
        assertEquals(1, runs[0]);

        // While the toggle is on, the task posts itself again instead of running.
        FeatureToggle.enabled = true;
        runner.schedule(0L);
        // Runs only the first posted task, which reposts itself while the toggle is on. The toggle
        // is then cleared, so the repost runs on the next idle.
        shadowOf(runtime.executor.handler.getLooper()).runOneTask();
        FeatureToggle.enabled = false;
        assertEquals(1, runs[0]);
        Worker.idle(runtime);
        assertEquals(2, runs[0]);
    }

    @Test
    public void theStartsRunnersProcessTriggersAndRefreshTcfData() {
        MeasurementRuntime runtime = new TestApp().start(null);
        // A pending trigger with id 3 at time 300; the start runners store its time within 100
        // seconds.
        runtime.manager.pendingTriggers.add(new ReferrerEvent(3, 300L));
        Worker.advance(runtime, Duration.ofSeconds(100));
        assertEquals(Long.valueOf(300L), runtime.preferences.getTriggerTimestamps().get(3));

        // commit() writes synchronously, so within one second the TCF runner sees the value and
        // copies it into stored_tcf_param.
        runtime.preferences.getDefaultSharedPreferences().edit().putString("IABTCF_TCString", "CP-tcf").commit();
        Worker.advance(runtime, Duration.ofSeconds(1));
        assertTrue(runtime.preferences.getSharedPreferences().getString("stored_tcf_param", "").contains("CP-tcf"));
    }

    @Test
    public void kind23RunsQueuedTasksInOrderPastOneThatThrows() {
        List<Runnable> workers = new ArrayList<>();
        // The wrapped executor only collects workers, so the test decides when a worker runs and
        // on which thread.
        SerialTaskQueue queue = new SerialTaskQueue(workers::add);
        List<String> ran = new ArrayList<>();
        queue.execute(() -> ran.add("a " + workers.get(0)));
        queue.execute(() -> {
            throw new IllegalArgumentException("broken task");
        });
        queue.execute(() -> ran.add("c"));
        // Three tasks give one worker: the first call submits it, and the next two find it QUEUED
        // and return.
        assertEquals(1, workers.size());
        assertEquals("SequentialExecutorWorker{state=QUEUED}", workers.get(0).toString());
        // One run drains all three tasks on the test thread. The exception from the second task
        // isn't rethrown, and the third still runs.
        workers.get(0).run();
        assertTrue(ran.get(0).startsWith("a SequentialExecutorWorker{running="));
        assertEquals("c", ran.get(1));
        assertEquals("SequentialExecutorWorker{state=IDLE}", workers.get(0).toString());
        assertEquals(1L, queue.workerRunCount);
    }

    @Test
    public void kind24RecordsTheLoadLatency() {
        zzdqf report = new zzdqf();
        // The start time is taken now and the clock then moves 350 ms, so the report records 350
        // under cld_r.
        MeasurementTask task = new MeasurementTask(new ConfigUtils(), report, SystemClock.elapsedRealtime());
        ShadowSystemClock.advanceBy(Duration.ofMillis(350));
        task.run();
        assertEquals("350", report.values.get("cld_r"));
    }

    @Test
    public void kinds26And27DeliverToLiveCallbacks() {
        List<Object> got = new ArrayList<>();
        TypefaceCallback callback = got::add;
        new MeasurementTask(26, new ValueHolder(callback), Typeface.DEFAULT).run();
        // A holder without a callback drops the value, so MONOSPACE never reaches the list.
        new MeasurementTask(26, new ValueHolder(null), Typeface.MONOSPACE).run();
        new MeasurementTask(27, (ValueConsumer) got::add, "value").run();
        assertEquals(Arrays.asList(Typeface.DEFAULT, "value"), got);
    }

    @Test
    public void kind28SettlesASwipedViewFrameByFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(view);
        activity.setContentView(layout);
        SwipeDismissBehavior<View> behavior = new SwipeDismissBehavior<>();
        behavior.a = new DragHelper(view, 120);
        // One run moves the view only partway toward 120. Idling the main looper for a second lets
        // the reposted frames finish at exactly 120.
        new MeasurementTask(behavior, view, false).run();
        assertTrue(view.getLeft() > 0 && view.getLeft() < 120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(120, view.getLeft());
    }

    @Test
    public void defaultKindSetsTheWindowBackground() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BitmapDrawable background = new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // Kind 29 has no case of its own, so it reaches the default branch, which sets this very
        // drawable as the window background.
        new MeasurementTask(29, new BackgroundApplier(new DisplayHost(activity)), background).run();
        assertSame(background, activity.getWindow().getDecorView().getBackground());
    }
}
