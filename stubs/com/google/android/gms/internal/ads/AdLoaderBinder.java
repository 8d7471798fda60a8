package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the remote ad loader, which these machines lack: it keeps the requests it takes. */
public class AdLoaderBinder {

    public final List<Bundle> requests = new ArrayList<>();

    public void zzg(Bundle request) throws RemoteException {
        requests.add(request);
    }
}
