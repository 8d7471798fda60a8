/*
 * Immutable pair of an int key and a timestamp, queued in the manager's pendingTriggers.
 */
package measurement;

/** A trigger URI event: its key and when it happened. */
public final class ReferrerEvent {

    public final int key;
    public final long timestamp;

    public ReferrerEvent(int key, long timestamp) {
        this.key = key;
        this.timestamp = timestamp;
    }
}
