/*
 * Holds a reference to one runtime and nothing else.
 */
package measurement;

/** The services of one runtime. */
public final class MeasurementServices {

    public final MeasurementRuntime runtime;

    public MeasurementServices(MeasurementRuntime runtime) {
        this.runtime = runtime;
    }
}
