/*
 * Pairs the services with the package name whose referrer is requested; both fields are fixed at
 * construction.
 */
package measurement;

/** A request for a package's install referrer. */
public final class InstallReferrerTask {

    public final MeasurementServices services;
    public final String packageName;

    public InstallReferrerTask(MeasurementServices services, String packageName) {
        this.services = services;
        this.packageName = packageName;
    }
}
