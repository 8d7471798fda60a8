/*
 * Declares the calls made on the bound service. Each call may throw RemoteException, which
 * ServiceEventDispatcher catches and logs. getAppInstanceId takes the app info and returns the id.
 */
package measurement;

import android.os.Bundle;
import android.os.RemoteException;

/** The remote measurement service: it takes screens, consent and app info, and hands out app instance ids. */
public interface MeasurementServiceInterface {

    void setCurrentScreen(long screenId, String screenName, String screenClass, String packageName) throws RemoteException;

    void setConsent(Bundle consent) throws RemoteException;

    void setAppInfo(SessionRecord appInfo) throws RemoteException;

    String getAppInstanceId(SessionRecord appInfo) throws RemoteException;
}
