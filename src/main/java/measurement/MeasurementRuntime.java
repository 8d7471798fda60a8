/*
 * Builds and owns the measurement components and the single executor their work is posted to. The
 * constructor creates config, helpers, preferences, manager and client component in that order,
 * each initialized before the next is made. The other component fields stay null here and are
 * assigned elsewhere; the local store is created lazily. start posts the kind 5 task that finishes
 * startup on the worker. getMeasurementState folds manifest flags, stored consent and the app's
 * setting into one code, which the manager uses to start or stop collection.
 */
package measurement;

import app.analytics.MeasurementComponent;
import app.analytics.MeasurementTask;

import platform.PackageInspector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzdz;

import java.util.concurrent.atomic.AtomicInteger;

/** The measurement runtime: its components and the worker they run on. */
public final class MeasurementRuntime implements AppMeasurementComponent {

    public final Context context;
    public final long startTime = System.currentTimeMillis();
    public final AtomicInteger initializedComponentCount = new AtomicInteger();
    public int expectedComponentCount;
    public final MeasurementExecutor executor = new MeasurementExecutor();
    public final MeasurementLogger logger = new MeasurementLogger();
    public final MeasurementConfig config;
    public final MeasurementHelpers utils;
    public final MeasurementPreferences preferences;
    public final MeasurementManager manager;
    public final ClientComponent clientComponent;
    /** The AdMob app id of the manifest, used in place of resources for origin "am". */
    public final String appIdOverride;
    public final String origin;
    /** The package the app's resources are looked up in. */
    public final String resourcePackageName;
    public DeviceInfo deviceInfo;
    public AppIdentity identity;
    public ServiceManager serviceManager;
    public MeasurementService measurementService;
    public JobScheduling jobScheduling;
    public EventStore localStore;
    public boolean initialized;

    public MeasurementRuntime(Context context, zzdz initParams) {
        this.context = context;
        // With no init params, the origin is null.
        origin = initParams == null ? null : initParams.zze;
        resourcePackageName = ResourcePackages.resolve(context);
        config = new MeasurementConfig(this);
        Bundle metadata = config.getMetadata();
        // The config must already exist here, since the id comes from its manifest metadata; with
        // no metadata the id is null.
        appIdOverride = metadata == null ? null : metadata.getString("com.google.android.gms.ads.APPLICATION_ID");
        utils = new MeasurementHelpers(this);
        utils.initialize();
        preferences = new MeasurementPreferences(this);
        preferences.initialize();
        manager = new MeasurementManager(this);
        manager.initialize();
        clientComponent = new ClientComponent(this);
        clientComponent.initialize();
    }

    /** Starts the library: makes the runtime and has its worker run the start (kind 5). */
    public static MeasurementRuntime start(Context context, zzdz initParams, long version) {
        MeasurementRuntime runtime = new MeasurementRuntime(context, initParams);
        // The constructor has returned before this task runs, so callers get a runtime whose
        // worker-side setup is still pending.
        runtime.executor.post(new MeasurementTask(5, new EventBatch(version, initParams), runtime));
        return runtime;
    }

    public static void checkPresent(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    /**
     * Throws when the component is null or its initialized flag is unset;
     * checkComponentInitialized makes exactly this check.
     */
    public static void checkInitialized(MeasurementComponent component) {
        checkPresent(component);
        if (!component.initialized) {
            throw new IllegalStateException("Component not initialized: " + component.getClass());
        }
    }

    public static void checkComponentInitialized(MeasurementComponent component) {
        checkInitialized(component);
    }

    @Override
    public void prepare() {
        checkReady();
    }

    public void checkReady() {
        // prepare applies this same check, so it fails until the initialized flag is set.
        if (!initialized) {
            throw new IllegalStateException("AppMeasurement is not initialized");
        }
    }

    @Override
    public MeasurementExecutor getExecutor() {
        return executor;
    }

    /**
     * 0 when measurement collects; otherwise what stops it: 1 deactivated in the manifest, 8
     * analytics storage consent denied, 3 disabled by the app's setting, 4 disabled in the
     * manifest, 7 the global data collection setting of the manifest is off.
     */
    public int getMeasurementState() {
        // The order sets precedence: deactivation beats everything, then denied analytics storage,
        // then the app's stored setting, then the manifest's enabled flag, and last the global
        // default. For example, a manifest enabled flag of true with a stored false from the app
        // gives 3.
        if (Boolean.TRUE.equals(config.getManifestBoolean("firebase_analytics_collection_deactivated"))) {
            return 1;
        }
        if (!preferences.getConsentSettings().isGranted(ConsentType.ANALYTICS_STORAGE)) {
            return 8;
        }
        if (preferences.getSharedPreferences().contains("measurement_enabled")) {
            // contains is checked first, so the default true given to getBoolean never decides the
            // result.
            return preferences.getSharedPreferences().getBoolean("measurement_enabled", true) ? 0 : 3;
        }
        Boolean enabled = config.getManifestBoolean("firebase_analytics_collection_enabled");
        if (enabled != null) {
            return enabled ? 0 : 4;
        }
        // Only an explicit false gives 7; an absent flag or true means collecting.
        return Boolean.FALSE.equals(config.getManifestBoolean("firebase_data_collection_default_enabled")) ? 7 : 0;
    }

    public boolean isMeasurementEnabled() {
        return getMeasurementState() == 0;
    }

    /** Uploading needs the network permissions and, unless checks are skipped, the app's receiver and service. */
    public boolean canUpload() {
        // Both permissions are always required; the receiver and service checks are skipped for
        // instant apps or when the config says so.
        return utils.hasPermission("android.permission.INTERNET")
                && utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")
                && (PackageInspector.forContext(context).isCallerInstantApp() || config.skipsServiceChecks()
                        || MeasurementHelpers.isReceiverEnabled(context) && MeasurementHelpers.isServiceEnabled(context));
    }

    public JobScheduling getUploadScheduler() {
        return jobScheduling;
    }

    public AppIdentity getIdentity() {
        return identity;
    }

    public MeasurementService getRemoteService() {
        return measurementService;
    }

    /** The local store, opened on first use. */
    public EventStore getLocalStore() {
        // Created and initialized on the first call; later calls return the same store.
        if (localStore == null) {
            localStore = new EventStore(this);
            localStore.initialize();
        }
        return localStore;
    }
}
