/*
 * Executor that puts every submitted task into one deque and hands the wrapped executor a single
 * MeasurementTask worker per burst of work. The state field is read and written here only while
 * holding queue, and it decides whether a new worker is needed. The worker drains the deque and
 * moves the state on by itself; the tests see it report IDLE afterwards.
 */
package serial;

import app.analytics.MeasurementTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

/** Runs its tasks one at a time, in order, on the executor it wraps. */
public class SerialTaskQueue implements Executor {

    public static final Logger logger = Logger.getLogger(SerialTaskQueue.class.getName());

    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    public final Executor executor;
    /** 1 IDLE, 2 QUEUING, 3 QUEUED, 4 RUNNING; guarded by {@link #queue}. */
    public int state = 1;
    /**
     * Count of worker runs; the tests read 1 after one worker has drained three tasks.
     */
    public long workerRunCount;

    public SerialTaskQueue(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable task) {
        synchronized (queue) {
            queue.add(task);
            // A queued or running worker reaches the task; only an idle queue starts one.
            if (state == 3 || state == 4) {
                return;
            }
            // A worker is about to be submitted.
            state = 2;
        }
        // Submitted outside the lock, so an executor that runs the worker inline, or blocks,
        // doesn't do so while holding queue.
        executor.execute(new MeasurementTask(this));
        synchronized (queue) {
            // Only QUEUING is promoted; if the worker has already started or finished, it has set
            // the state itself and that value is kept.
            if (state == 2) {
                state = 3;
            }
        }
    }
}
