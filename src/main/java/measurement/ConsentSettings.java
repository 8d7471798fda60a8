/*
 * Storage consent, held as a map from type to status plus an integer source; fromBundle reads only
 * ad storage and analytics storage.
 */
package measurement;

import android.os.Bundle;

import java.util.EnumMap;

/** Storage consent and the source it came from. */
public final class ConsentSettings {

    public final EnumMap<ConsentType, ConsentStatus> consents;
    public final int source;

    public ConsentSettings(int source) {
        // Starts with an empty map, so every type reads as granted.
        this(new EnumMap<>(ConsentType.class), source);
    }

    public ConsentSettings(EnumMap<ConsentType, ConsentStatus> consents, int source) {
        this.consents = consents;
        this.source = source;
    }

    /** Ad and analytics storage consent from a consent bundle. */
    public static ConsentSettings fromBundle(int source, Bundle bundle) {
        return new ConsentSettings(ConsentStatus.fromBundle(bundle, ConsentType.AD_STORAGE, ConsentType.ANALYTICS_STORAGE), source);
    }

    /** Anything but a denial counts as granted. */
    public boolean isGranted(ConsentType type) {
        // An absent entry or an UNINITIALIZED one also returns true.
        return consents.get(type) != ConsentStatus.DENIED;
    }

    /**
     * Whether consent from {@code source} may replace consent from {@code storedSource}. A lower
     * source wins, and an equal one replaces; the manifest's -10 ranks below every set source but
     * above none, which is 100.
     */
    public static boolean hasPrecedence(int source, int storedSource) {
        // For example, 30 over a stored 100 gives true, -10 over a stored 30 gives false, and -10
        // over a stored 100 gives true.
        return rank(source) <= rank(storedSource);
    }

    private static int rank(int source) {
        return source == -10 ? 99 : source;
    }
}
