/*
 * Pairs a version number with the init parameters; both fields are final and set at construction.
 */
package measurement;

import com.google.android.gms.internal.measurement.zzdz;

/** What the start (kind 5) is given: the library version and the init parameters. */
public final class EventBatch {

    public final long version;
    public final zzdz initParams;

    public EventBatch(long version, zzdz initParams) {
        this.version = version;
        this.initParams = initParams;
    }
}
