/*
 * Its one method receives the FirebaseAuth whose id token changed.
 */
package authstate;

import com.google.firebase.auth.FirebaseAuth;

/** Hears a change of the id token; handed in by the caller. */
public interface IdTokenObserver {

    void onIdTokenChanged(FirebaseAuth auth);
}
