/*
 * Builds a new Bundle from the request's extras and adds the app's package name under
 * package_name, leaving info.extras unchanged.
 */
package adclient;

import android.content.Context;
import android.os.Bundle;

/** Builds the request the ad loader service takes. */
public final class AdRequestFactory {

    public static Bundle create(Context context, AdRequestInfo info) {
        Bundle request = new Bundle(info.extras);
        request.putString("package_name", context.getPackageName());
        return request;
    }
}
