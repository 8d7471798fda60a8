package com.google.android.gms.internal.ads;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for a latency report being built: it keeps the named values it is given. */
public final class zzdqf {

    public final Map<String, String> values = new HashMap<>();

    public zzdqf zza(String name, String value) {
        values.put(name, value);
        return this;
    }
}
