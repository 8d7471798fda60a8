/*
 * Keeps the DisplayHost it works on; the reference is final.
 */
package display;

/** Applies a background to its host's window. */
public class BackgroundApplier {

    public final DisplayHost host;

    public BackgroundApplier(DisplayHost host) {
        this.host = host;
    }
}
