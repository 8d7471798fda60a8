/*
 * Base of the runtime components: it holds the runtime and an initialized flag. initialize adds
 * one to the runtime's expected count, and ready adds one to its initialized count and sets the
 * flag, after which ensureInitialized stops throwing. The logger, preferences and utils accessors
 * cast the runtime to MeasurementRuntime, so they need a component that was built with one.
 */
package app.analytics;

import measurement.AppMeasurementComponent;
import measurement.MeasurementHelpers;
import measurement.MeasurementLogger;
import measurement.MeasurementPreferences;
import measurement.MeasurementRuntime;

/** Base of the measurement runtime's components. */
public abstract class MeasurementComponent {

    public final AppMeasurementComponent runtime;
    public boolean initialized;

    protected MeasurementComponent(AppMeasurementComponent runtime) {
        this.runtime = runtime;
    }

    /** Registers the component with the runtime, which expects it initialized by the end of the start. */
    public void initialize() {
        ((MeasurementRuntime) runtime).expectedComponentCount++;
    }

    /** Marks a component that needs no set-up of its own as initialized. */
    protected final void ready() {
        ((MeasurementRuntime) runtime).initializedComponentCount.incrementAndGet();
        initialized = true;
    }

    public void ensureInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public void checkOnWorkerThread() {
        // Throws IllegalStateException when called from any thread other than the executor's
        // worker.
        runtime.getExecutor().checkOnWorkerThread();
    }

    public MeasurementLogger getLogger() {
        return ((MeasurementRuntime) runtime).logger;
    }

    public MeasurementPreferences getPreferences() {
        return ((MeasurementRuntime) runtime).preferences;
    }

    public MeasurementHelpers getUtils() {
        return ((MeasurementRuntime) runtime).utils;
    }
}
