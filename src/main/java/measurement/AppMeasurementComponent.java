/*
 * MeasurementRuntime implements it, and components hold their runtime through this type.
 */
package measurement;

/** What a delayed runner needs of the runtime it runs in. */
public interface AppMeasurementComponent {

    /** Readies the runtime for a runner's work. */
    void prepare();

    MeasurementExecutor getExecutor();
}
