/*
 * Holds one token string unchanged; token listeners read it when a change is dispatched.
 */
package tokens;

/** A token as it was handed out. */
public class TokenSnapshot {

    public final String token;

    public TokenSnapshot(String token) {
        this.token = token;
    }
}
