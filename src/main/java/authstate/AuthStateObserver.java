/*
 * Its one method receives the FirebaseAuth whose signed-in state changed.
 */
package authstate;

import com.google.firebase.auth.FirebaseAuth;

/** Hears a change of the signed-in state; handed in by the caller. */
public interface AuthStateObserver {

    void onAuthStateChanged(FirebaseAuth auth);
}
