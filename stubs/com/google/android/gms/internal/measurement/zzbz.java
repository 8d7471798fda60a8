package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Stand-in for the store app's install-referrer service, which these machines lack: it keeps the
 * request and, with no store app to ask, answers null.
 */
public class zzbz {

    public Bundle request;

    public Bundle zza(Bundle request) throws RemoteException {
        this.request = request;
        return null;
    }
}
