/*
 * Gets the measurement service by asking the runtime for its remote service.
 */
package lookup;

import measurement.MeasurementRuntime;
import measurement.MeasurementService;

/** Finds the runtime's parts. */
public final class ServiceLocator {

    public static MeasurementService measurementService(MeasurementRuntime runtime) {
        return runtime.getRemoteService();
    }
}
