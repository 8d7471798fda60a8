/*
 * Keeps one AppHandle per name in a static map and makes each one on first request.
 */
package appcore;

import java.util.HashMap;
import java.util.Map;

/** An app registered under a name. */
public final class AppHandle {

    private static final Map<String, AppHandle> apps = new HashMap<>();

    public final String name;

    private AppHandle(String name) {
        this.name = name;
    }

    /** The app registered under the name, made on first use. */
    public static synchronized AppHandle forName(String name) {
        // synchronized makes racing first calls for the same name get the same handle.
        return apps.computeIfAbsent(name, AppHandle::new);
    }
}
