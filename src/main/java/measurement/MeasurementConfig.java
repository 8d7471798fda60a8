/*
 * Reads settings from the app's manifest meta-data on every call, with no caching.
 * getManifestBoolean builds on getMetadata, and consent defaults and boolean flags build on
 * getManifestBoolean. debugPackage is read once from a system property at construction.
 */
package measurement;

import app.analytics.MeasurementComponent;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemProperties;

/** Reads the app's manifest meta-data and the flags. */
public final class MeasurementConfig extends MeasurementComponent {

    /** The package that `adb shell setprop debug.firebase.analytics.app` names for faster debug logging. */
    public final String debugPackage = SystemProperties.get("debug.firebase.analytics.app", "");

    public MeasurementConfig(MeasurementRuntime runtime) {
        super(runtime);
    }

    /** The app's meta-data, or null when it cannot be read. */
    public Bundle getMetadata() {
        MeasurementRuntime runtime = (MeasurementRuntime) this.runtime;
        try {
            // The lookup uses this app's own package with GET_META_DATA; metaData is null when the
            // manifest declares none.
            return runtime.context.getPackageManager()
                    .getApplicationInfo(runtime.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // Logs the error and returns null instead of throwing, so callers must handle a null
            // bundle.
            getLogger().error.log("Failed to load metadata: Package name not found", e);
            return null;
        }
    }

    /** The meta-data boolean under the key, or null when it is not set. */
    public Boolean getManifestBoolean(String key) {
        Bundle metadata = getMetadata();
        // A key that holds a value other than a boolean reads as false, which is Bundle's default.
        return metadata != null && metadata.containsKey(key) ? metadata.getBoolean(key) : null;
    }

    /** The meta-data default of a storage ({@code dma} false) or DMA consent: granted, denied or uninitialized when unset. */
    public ConsentStatus getConsentDefault(String key, boolean dma) {
        Boolean allowed = getManifestBoolean(key);
        return allowed == null ? ConsentStatus.UNINITIALIZED : allowed ? ConsentStatus.GRANTED : ConsentStatus.DENIED;
    }

    /** With client upload, the app needs neither the measurement receiver nor the service. */
    public boolean skipsServiceChecks() {
        return isEnabled(null, MeasurementFlags.CLIENT_UPLOAD);
    }

    /** A boolean flag: the meta-data under the flag's name, else its default. */
    public boolean isEnabled(String appId, FlagKey<Boolean> flag) {
        // The flag's name is the meta-data key, so measurement.client_upload set to true turns
        // client upload on; when it is unset, the default applies.
        return flag.get(getManifestBoolean(flag.name));
    }
}
