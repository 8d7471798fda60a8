/*
 * Marked initialized by its constructor; register only adds it to the runtime's expected count.
 */
package measurement;

import app.analytics.MeasurementComponent;

/** The device's component of the runtime. */
public final class DeviceInfo extends MeasurementComponent {

    public DeviceInfo(MeasurementRuntime runtime) {
        super(runtime);
        ready();
    }

    /** Registers it with the runtime. */
    public void register() {
        initialize();
    }
}
