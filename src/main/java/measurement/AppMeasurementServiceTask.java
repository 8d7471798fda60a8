/*
 * Holds the EventStore that the service task works on; the reference is final.
 */
package measurement;

/** Work of the measurement service on its local store. */
public final class AppMeasurementServiceTask {

    public final EventStore store;

    public AppMeasurementServiceTask(EventStore store) {
        this.store = store;
    }
}
