/*
 * A checked exception that carries only a message; VerificationCallbacks receives it on failure.
 */
package appcore;

/** An error of the app's services. */
public class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }
}
