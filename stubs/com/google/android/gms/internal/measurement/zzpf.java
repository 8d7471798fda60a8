package com.google.android.gms.internal.measurement;

/** Stand-in for the remote trigger-URI feature flag: on. */
public final class zzpf {

    public static boolean zza() {
        return true;
    }
}
