/*
 * Helpers for the runtime: returning a long to a remote receiver, reading package and device facts
 * through PackageManager and Build, validating event names, and comparing app ids. Lookups that
 * miss return 0 or false instead of throwing. The static checks take a Context, so they can run
 * without a component.
 */
package measurement;

import app.analytics.MeasurementComponent;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.zzdq;

import java.util.concurrent.atomic.AtomicLong;

/** The runtime's utilities. */
public final class MeasurementHelpers extends MeasurementComponent {

    public final AtomicLong randomId = new AtomicLong();

    public MeasurementHelpers(MeasurementRuntime runtime) {
        super(runtime);
    }

    /** Hands a long to the receiver as {@code r} of its result bundle. */
    public void sendLong(zzdq receiver, long value) {
        Bundle result = new Bundle();
        result.putLong("r", value);
        try {
            // A RemoteException from the receiver is logged as a warning and not passed on to the
            // caller.
            receiver.zza(result);
        } catch (RemoteException e) {
            getLogger().warn.log("Error returning long value to wrapper", e);
        }
    }

    /** The version code of the installed measurement service package, 0 when none is installed. */
    public long getGmsVersion() {
        try {
            // getLongVersionCode combines the major and minor version codes into one long.
            return ((MeasurementRuntime) runtime).context.getPackageManager()
                    .getPackageInfo(MeasurementService.SERVICE_PACKAGE, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    /** 1 when the device delivers trigger URIs (API 30 and above), else 0. */
    public long getTriggerSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? 1L : 0L;
    }

    /** An event name is a letter followed by at most 39 letters, digits or underscores. */
    public boolean isValidEventName(String kind, String name) {
        // matches needs the whole string to fit the pattern, so "purchase_1" passes, while
        // "1st_open", an empty name or a 41-character name fails and is logged.
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")) {
            getLogger().error.log("Invalid " + kind + " name", name);
            return false;
        }
        return true;
    }

    public boolean isDebugApp(String appPackage, String debugPackage) {
        // An empty debug property, which is the default, never matches any package.
        return !TextUtils.isEmpty(debugPackage) && debugPackage.equals(appPackage);
    }

    public boolean hasPermission(String permission) {
        // checkCallingOrSelfPermission also passes when this app itself holds the permission, not
        // only when a calling process does.
        return ((MeasurementRuntime) runtime).context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReceiverEnabled(Context context) {
        return isEnabled(context, "com.google.android.gms.measurement.AppMeasurementReceiver", false);
    }

    public static boolean isServiceEnabled(Context context) {
        return isEnabled(context, "com.google.android.gms.measurement.AppMeasurementService", true);
    }

    private static boolean isEnabled(Context context, String className, boolean service) {
        ComponentName name = new ComponentName(context, className);
        try {
            PackageManager packageManager = context.getPackageManager();
            ComponentInfo info = service ? packageManager.getServiceInfo(name, 0) : packageManager.getReceiverInfo(name, 0);
            // Returns the component info's enabled flag; a component that is not found gives
            // false.
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether a stored GMP or AdMob app id is there and differs from the current one. */
    public static boolean appIdChanged(String gmpAppId, String storedGmpAppId, String admobAppId, String storedAdmobAppId) {
        // && binds before ||, so each id is checked on its own: a stored "a" with a current "b"
        // gives true, while an empty stored id never counts as changed.
        return !TextUtils.isEmpty(storedGmpAppId) && !storedGmpAppId.equals(gmpAppId)
                || !TextUtils.isEmpty(storedAdmobAppId) && !storedAdmobAppId.equals(admobAppId);
    }
}
