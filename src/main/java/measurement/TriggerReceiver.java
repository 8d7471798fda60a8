/*
 * Handles two broadcasts. The batches-available action schedules an upload with the flag's delay;
 * any other action posts a kind 8 task that processes the manager's pending triggers on the
 * worker.
 */
package measurement;

import app.analytics.MeasurementTask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

/** Hears that trigger URIs or upload batches are there. */
public final class TriggerReceiver extends BroadcastReceiver {

    public final MeasurementRuntime runtime;

    public TriggerReceiver(MeasurementRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.gms.measurement.BATCHES_AVAILABLE".equals(intent.getAction())) {
            // Needs the runtime's upload scheduler to be set; the runtime's constructor leaves it
            // null, and it is assigned elsewhere.
            runtime.getUploadScheduler().scheduleUpload(MeasurementFlags.UPLOAD_DELAY.get(null));
        } else {
            // Kind 8 with no new events processes the pending ones on the worker.
            runtime.executor.post(new MeasurementTask(8, runtime.manager, Collections.emptyList()));
        }
    }
}
