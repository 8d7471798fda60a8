/*
 * Drives the runtime's worker looper and the main looper under Robolectric, so tests can post
 * work, let queued work finish, move the clock and read logs; run and advance both end with idle.
 */
package measurement;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Runs work on a runtime's worker, as the library does, and waits for it. */
final class Worker {

    /** Runs the task on the worker; returns what it threw, or null. */
    static RuntimeException run(MeasurementRuntime runtime, Runnable task) {
        // A one-element array carries the exception out of the lambda, which can only capture
        // effectively final locals.
        RuntimeException[] thrown = new RuntimeException[1];
        runtime.executor.post(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                thrown[0] = e;
            }
        });
        idle(runtime);
        return thrown[0];
    }

    /** Lets the worker and the main thread run what they were given, the service connection included. */
    static void idle(MeasurementRuntime runtime) {
        // Three rounds let work on one looper post to the other and still run, such as a worker
        // task whose result the main thread hands back; longer chains stay queued.
        for (int i = 0; i < 3; i++) {
            shadowOf(runtime.executor.handler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Moves the clock on, running what falls due on the worker and the main thread. */
    static void advance(MeasurementRuntime runtime, Duration duration) {
        shadowOf(runtime.executor.handler.getLooper()).idleFor(duration);
        idle(runtime);
    }

    /** What was logged under the tag, a line a message. */
    static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }
}
