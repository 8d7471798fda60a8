/*
 * Reads the consent snapshot from the service's preferences and passes it back to the same
 * service; service must be set before run is called.
 */
package measurement;

/** A command for the measurement service; kind 0 sends it the stored consent. */
public final class MeasurementCommand implements Runnable {

    public final int kind;
    public MeasurementService service;

    public MeasurementCommand(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        service.sendConsentSnapshot(service.getPreferences().consentSnapshot.read());
    }
}
