/*
 * toString returns only the app id, so a log value prints as the bare id.
 */
package measurement;

/** An app id as a log value. */
public final class AppInfoLogger {

    public final String appId;

    public AppInfoLogger(String appId) {
        this.appId = appId;
    }

    @Override
    public String toString() {
        return appId;
    }
}
