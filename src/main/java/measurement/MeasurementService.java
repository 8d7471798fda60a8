/*
 * Manages the binding to the remote measurement service and the calls made on it, all on the
 * worker thread. Callers pass Runnables to runOrQueue. While unbound, these wait in pending and a
 * bind starts; the ServiceConnectionHolder callback then posts onConnected back to the worker,
 * which stores the binder and drains the queue in order. ServiceEventDispatcher commands read the
 * binder and buildAppInfo from here, and mark the service active after each successful call.
 */
package measurement;

import app.analytics.MeasurementComponent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The link to the remote measurement service: commands wait in order until it is connected. */
public final class MeasurementService extends MeasurementComponent {

    public static final String SERVICE_ACTION = "com.google.android.gms.measurement.START";
    public static final String SERVICE_PACKAGE = "com.google.android.gms";

    public volatile MeasurementServiceInterface binder;
    public final ServiceConnectionHolder connection = new ServiceConnectionHolder(this);
    public final List<Runnable> pending = new ArrayList<>();
    public boolean connecting;
    public boolean connectionFailed;
    /** When the service last took a call (elapsed realtime); 0 before any. */
    public long lastActiveTime;

    public MeasurementService(MeasurementRuntime runtime) {
        super(runtime);
        ready();
    }

    /** Binds the service unless it is connected or being connected. */
    public void connectIfNeeded() {
        checkOnWorkerThread();
        // A bind in flight counts as connecting, so repeated calls do not bind twice.
        if (binder != null || connecting) {
            return;
        }
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // bindService returns false when the service cannot be bound; the failure is then recorded
        // at once.
        connecting = ((MeasurementRuntime) runtime).context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!connecting) {
            handleConnectionFailure();
        }
    }

    public void disconnect() {
        checkOnWorkerThread();
        // Unbinds only when a bind was made, since unbinding a connection that was never bound
        // throws IllegalArgumentException.
        if (binder != null || connecting) {
            ((MeasurementRuntime) runtime).context.unbindService(connection);
        }
        binder = null;
        connecting = false;
    }

    /** Runs the command while connected; else queues it and connects. */
    public void runOrQueue(Runnable command) {
        checkOnWorkerThread();
        // Runs the command at once when bound; queued commands are drained by onConnected.
        if (binder != null) {
            command.run();
            return;
        }
        pending.add(command);
        connectIfNeeded();
    }

    /** Takes the connected service and runs the queued commands in order. */
    void onConnected(MeasurementServiceInterface service) {
        checkOnWorkerThread();
        binder = service;
        connecting = false;
        connectionFailed = false;
        getLogger().verbose.log("Connected to remote service");
        // The queue is copied and cleared before the commands run, so a command that calls
        // runOrQueue now runs directly instead of changing the list being walked.
        List<Runnable> queued = new ArrayList<>(pending);
        pending.clear();
        for (Runnable command : queued) {
            command.run();
        }
    }

    /** The service of the measurement package is installed. */
    public boolean usesRemoteService() {
        // Any installed version above 0 counts as present.
        return getUtils().getGmsVersion() > 0;
    }

    /** The service can take app info unless connecting to it failed. */
    public boolean canSendToService() {
        return !connectionFailed;
    }

    public SessionRecord buildAppInfo(boolean withUserId) {
        MeasurementRuntime runtime = (MeasurementRuntime) this.runtime;
        AppIdentity identity = runtime.getIdentity();
        SessionRecord record = new SessionRecord();
        record.appId = identity.gmpAppId;
        record.packageName = identity.packageName;
        record.versionName = identity.versionName;
        record.appInstanceId = runtime.manager.appInstanceId;
        ConsentSettings consent = runtime.manager.consent;
        // If the manager has no consent applied yet, this is null.
        record.consent = consent == null ? null : ConsentStatus.serialize(consent.consents);
        // startCollection and the app instance id request both pass false, so their record carries
        // no user id.
        record.userId = withUserId ? identity.userId : null;
        return record;
    }

    public void markServiceActive() {
        lastActiveTime = SystemClock.elapsedRealtime();
    }

    /** The queued commands wait for a later connection. */
    public void handleConnectionFailure() {
        // pending is kept, so a later runOrQueue, which binds again, can still deliver it;
        // canSendToService reports false until onConnected clears the flag.
        connecting = false;
        connectionFailed = true;
        getLogger().error.log("Failed to connect to the measurement service; queued commands", pending.size());
    }

    /** Has the service hand out the app instance id, kept in the reference and by the manager. */
    public void requestAppInstanceId(AtomicReference<String> appInstanceId) {
        runOrQueue(new ServiceEventDispatcher(this, appInstanceId, 2));
    }

    public void sendConsentSnapshot(Bundle snapshot) {
        runOrQueue(new ServiceEventDispatcher(this, snapshot, 1));
    }
}
