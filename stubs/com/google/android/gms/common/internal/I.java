package com.google.android.gms.common.internal;

import android.text.TextUtils;

/** Stand-in for the SDK's argument checks, written from the project's callers. */
public final class I {

    /** Returns a string that is neither null nor empty. */
    public static String e(String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return value;
    }

    /** Returns a reference that is not null. */
    public static <T> T h(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    /** Throws {@link IllegalStateException} with the message unless {@code ok}. */
    public static void j(String message, boolean ok) {
        if (!ok) {
            throw new IllegalStateException(message);
        }
    }
}
