/*
 * Wraps one context so callers can ask whether the app it belongs to is an instant app. The check
 * itself is done by DeviceTypes on the stored context.
 */
package platform;

import android.content.Context;

/** Looks at the packages of one context. */
public class PackageInspector {

    public final Context context;

    private PackageInspector(Context context) {
        this.context = context;
    }

    /**
     * Always returns a new inspector, which keeps the context exactly as given.
     */
    public static PackageInspector forContext(Context context) {
        return new PackageInspector(context);
    }

    /** Whether the caller, the app itself here, is an instant app. */
    public boolean isCallerInstantApp() {
        return DeviceTypes.isInstantApp(context);
    }
}
