/*
 * Both checks read runtime state on every call: the identity's GMP app id and the stored consent
 * diagnostics.
 */
package measurement;

import android.text.TextUtils;

/** Decides when the stored consent diagnostics are reset. */
public final class ConsentHelper {

    public final MeasurementRuntime runtime;

    public ConsentHelper(MeasurementRuntime runtime) {
        this.runtime = runtime;
    }

    /** Diagnostics are kept for an app with a GMP app id. */
    public boolean isEnabled() {
        // getGmpAppId throws IllegalStateException until the identity is initialized; a null or
        // empty id counts as no id.
        return !TextUtils.isEmpty(runtime.getIdentity().getGmpAppId());
    }

    /** Diagnostics left from the last run are reset at start. */
    public boolean needsReset() {
        return !TextUtils.isEmpty(runtime.preferences.consentDiagnostics.get());
    }
}
