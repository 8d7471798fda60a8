/*
 * Both fields are final; the entry object is kept as given rather than copied.
 */
package measurement;

import java.util.Map;

/** A user property (name and value; a null value removes it) for an app. */
public final class UserPropertyUpdate {

    public final String appId;
    public final Map.Entry<String, Object> property;

    public UserPropertyUpdate(String appId, Map.Entry<String, Object> property) {
        this.appId = appId;
        this.property = property;
    }
}
