/*
 * A component with no behavior of its own beyond being marked ready when built.
 */
package measurement;

import app.analytics.MeasurementComponent;

/** The services' component of the runtime. */
public final class ServiceManager extends MeasurementComponent {

    public ServiceManager(MeasurementRuntime runtime) {
        super(runtime);
        ready();
    }
}
