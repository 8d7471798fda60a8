package com.google.android.gms.internal.measurement;

/** Stand-in holding the upload eligibility values. */
public final class zzgg {

    public static final class zzo {

        public enum zzb {
            CLIENT_UPLOAD_ELIGIBLE,
            MISSING_JOB_SCHEDULER
        }
    }
}
