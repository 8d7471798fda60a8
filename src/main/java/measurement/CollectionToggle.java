/*
 * schedule stamps the current time and posts a task to the worker. cancel only zeroes the stamp
 * and leaves posted tasks queued. Calling schedule twice posts two tasks.
 */
package measurement;

import app.analytics.MeasurementTask;

/** Runs {@link #execute()} on the worker once a delay after each scheduling, unless cancelled. */
public abstract class CollectionToggle {

    public final MeasurementRuntime runtime;
    /** When the pending run was scheduled; 0 when none is. */
    public volatile long scheduledAt;

    protected CollectionToggle(MeasurementRuntime runtime) {
        this.runtime = runtime;
    }

    public void schedule(long delayMillis) {
        scheduledAt = System.currentTimeMillis();
        // Posted as a kind 3 MeasurementTask that carries the runtime and this toggle.
        runtime.executor.handler.postDelayed(new MeasurementTask(3, runtime, this), delayMillis);
    }

    public void cancel() {
        scheduledAt = 0L;
    }

    public abstract void execute();
}
