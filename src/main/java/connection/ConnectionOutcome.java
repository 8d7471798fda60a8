/*
 * Carries the integer error code of a failed connection, set once at construction.
 */
package connection;

/** The outcome of a failed connection to a service. */
public class ConnectionOutcome {

    public final int errorCode;

    public ConnectionOutcome(int errorCode) {
        this.errorCode = errorCode;
    }
}
