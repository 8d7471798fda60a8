package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

/** Stand-in for a receiver of a result bundle: it keeps the last one. */
public class zzdq {

    public Bundle result;

    public void zza(Bundle result) throws RemoteException {
        this.result = result;
    }
}
