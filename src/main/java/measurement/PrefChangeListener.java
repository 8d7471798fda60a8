/*
 * execute dispatches on the kind fixed at construction; any kind other than 0 or 2 does nothing.
 * Scheduling comes from CollectionToggle, as PrefChangeListenerHolder uses through schedule.
 */
package measurement;

/** A delayed runner of the manager: kind 0 processes pending trigger URIs, kind 2 refreshes TCF data. */
public final class PrefChangeListener extends CollectionToggle {

    public final MeasurementManager manager;
    public final int kind;

    public PrefChangeListener(MeasurementManager manager, MeasurementRuntime runtime, int kind) {
        super(runtime);
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void execute() {
        if (kind == 0) {
            manager.processTriggers();
        } else if (kind == 2) {
            manager.refreshTcfData();
        }
    }
}
