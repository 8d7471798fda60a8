/*
 * Mutable fields filled by MeasurementService.buildAppInfo; userId is null unless requested, and
 * consent is null before any consent is applied.
 */
package measurement;

/** An app's info, as the measurement service and the local store keep it. */
public final class SessionRecord {

    public String appId;
    public String packageName;
    public String versionName;
    public String appInstanceId;
    /** The consent in force, in its stored form. */
    public String consent;
    public String userId;
}
