/*
 * Its one method receives the TokenSnapshot of the new token.
 */
package authsession;

import tokens.TokenSnapshot;

/** Hears a new token; handed in by the caller. */
public interface TokenListener {

    void onTokenChanged(TokenSnapshot token);
}
