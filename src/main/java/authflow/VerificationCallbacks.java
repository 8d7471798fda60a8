/*
 * Its single method receives the AppException that describes why verification failed.
 */
package authflow;

import appcore.AppException;

/** Hears the result of a verification; handed in by the caller. */
public interface VerificationCallbacks {

    void onVerificationFailed(AppException error);
}
