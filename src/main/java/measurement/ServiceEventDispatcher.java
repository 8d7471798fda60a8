/*
 * Wraps one call on the bound service as a Runnable, so MeasurementService.runOrQueue can run it
 * now or after connecting. run reads the binder when it runs rather than when it was built, picks
 * the call by kind, and on success marks the service active.
 */
package measurement;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicReference;

/** A call on the connected service: kind 1 sends consent, 2 asks for the app instance id, 4 sends app info. */
public final class ServiceEventDispatcher implements Runnable {

    public final MeasurementService service;
    public final Object payload;
    public final int kind;

    public ServiceEventDispatcher(MeasurementService service, Object payload, int kind) {
        this.service = service;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public void run() {
        MeasurementServiceInterface binder = service.binder;
        try {
            if (kind == 1) {
                binder.setConsent((Bundle) payload);
            } else if (kind == 2) {
                // The request uses fresh app info without the user id. The id it returns goes both
                // to the caller's reference and to the manager, where buildAppInfo picks it up
                // next time.
                String appInstanceId = binder.getAppInstanceId(service.buildAppInfo(false));
                ((AtomicReference<String>) payload).set(appInstanceId);
                ((MeasurementRuntime) service.runtime).manager.setAppInstanceId(appInstanceId);
            } else {
                // Any kind other than 1 or 2 is treated as app info, as kind 4 is.
                binder.setAppInfo((SessionRecord) payload);
            }
            service.markServiceActive();
        } catch (RemoteException e) {
            // A RemoteException is logged with the kind, and lastActiveTime is left unchanged.
            service.getLogger().error.log("Failed to send to the service", kind, e);
        }
    }
}
