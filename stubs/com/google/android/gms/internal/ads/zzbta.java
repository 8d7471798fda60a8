package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

/** Stand-in for the ads crash reporter: one per process; it logs what it is given. */
public final class zzbta {

    private static zzbta instance;

    public static synchronized zzbta zza(Context context) {
        if (instance == null) {
            instance = new zzbta();
        }
        return instance;
    }

    /** Reports a throwable with the place it came from. */
    public void zzh(Throwable throwable, String where) {
        Log.e("Ads", "Crash reported at " + where, throwable);
    }
}
