/*
 * Built ready: the constructor creates the session-ending runner, then marks the component
 * initialized, with no further set-up.
 */
package measurement;

import app.analytics.MeasurementComponent;

/** Keeps the app's session; its delayed runner ends it. */
public final class ClientComponent extends MeasurementComponent {

    public final CollectionToggle delayedRunner;

    public ClientComponent(MeasurementRuntime runtime) {
        super(runtime);
        // execute uses ClientComponent's getPreferences, because CollectionToggle has none of its
        // own.
        delayedRunner = new CollectionToggle(runtime) {
            @Override
            public void execute() {
                // An ended session has id 0.
                getPreferences().sessionId.set(0L);
            }
        };
        ready();
    }
}
