/*
 * Resolves the resource package to the context's own package name.
 */
package measurement;

import android.content.Context;

/** Where an app's resources are looked up. */
public final class ResourcePackages {

    public static String resolve(Context context) {
        return context.getPackageName();
    }
}
