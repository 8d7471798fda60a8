/*
 * Receives the system's binding callbacks for MeasurementService and posts each one onto the
 * runtime's executor, so the state changes happen on the worker rather than on the callback
 * thread.
 */
package measurement;

import app.analytics.MeasurementTask;

import connection.ConnectionOutcome;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** The connection to the measurement service; its events are handled on the worker. */
public final class ServiceConnectionHolder implements ServiceConnection {

    /** The outcome of a service that answered with no binder. */
    public static final int NULL_BINDING = 1;

    public final MeasurementService service;

    public ServiceConnectionHolder(MeasurementService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The posted onConnected stores the binder, clears the failure flag and runs the queued
        // commands in order.
        service.runtime.getExecutor().post(() -> service.onConnected((MeasurementServiceInterface) binder));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Disconnection and null binding are posted as MeasurementTask kinds 14 and 15, each
        // carrying this holder.
        service.runtime.getExecutor().post(new MeasurementTask(14, name, this));
    }

    @Override
    public void onNullBinding(ComponentName name) {
        service.runtime.getExecutor().post(new MeasurementTask(15, new ConnectionOutcome(NULL_BINDING), this));
    }
}
