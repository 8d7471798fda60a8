/*
 * One HandlerThread, started in the constructor, runs every posted task in order.
 */
package measurement;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/** The runtime's single worker thread. */
public final class MeasurementExecutor {

    public final Handler handler;

    public MeasurementExecutor() {
        HandlerThread thread = new HandlerThread("Measurement Worker");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void checkOnWorkerThread() {
        // Compares the current thread's looper with the worker's, so a call from any other thread
        // throws.
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
