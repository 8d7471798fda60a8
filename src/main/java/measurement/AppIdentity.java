/*
 * Holds the app's identity in public fields. The two getters refuse to read until the component is
 * initialized, and onUserIdChanged changes only lastResetTime and logs it.
 */
package measurement;

import app.analytics.MeasurementComponent;

import java.util.List;

/** The app's identity, read by the start (kind 5). */
public final class AppIdentity extends MeasurementComponent {

    public long lastResetTime;
    public String userId;
    public long dynamiteVersion;
    public String packageName;
    public String installerPackage;
    public String versionName;
    public int versionCode;
    public String appName;
    public long installTime;
    public String gmpAppId;
    public String admobAppId;
    public List safelistedEvents;
    public int instantAppFlag;

    public AppIdentity(MeasurementRuntime runtime) {
        super(runtime);
    }

    public String getGmpAppId() {
        // Throws IllegalStateException until initialized is true; getAppPackage guards its read
        // the same way.
        ensureInitialized();
        return gmpAppId;
    }

    public String getAppPackage() {
        ensureInitialized();
        return packageName;
    }

    /** A new user: the identity is reset now. */
    public void onUserIdChanged() {
        // Uses wall-clock time, so the value follows changes to the device clock.
        lastResetTime = System.currentTimeMillis();
        getLogger().verbose.log("User id changed; identity reset", lastResetTime);
    }
}
