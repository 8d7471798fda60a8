package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/** Stand-in for the init parameters handed to the measurement runtime at start. */
public final class zzdz {

    /** The init bundle (consent entries among others). */
    public Bundle zzg;
    /** The origin of the caller. */
    public String zze;
}
