/*
 * The flag is static and volatile, so a change made on one thread is seen by every other thread.
 */
package flags;

/** A process-wide switch, off by default. */
public final class FeatureToggle {

    public static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }
}
