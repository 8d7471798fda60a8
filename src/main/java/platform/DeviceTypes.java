/*
 * Asks the context's package manager whether the running app is an instant app.
 */
package platform;

import android.content.Context;

/** What kind of app and device this is. */
public final class DeviceTypes {

    public static boolean isInstantApp(Context context) {
        return context.getPackageManager().isInstantApp();
    }
}
