/*
 * DMA consent, kept as a map and a source, with its stored string built once in the constructor.
 * parse reverses that string, and fromBundle reads only the two DMA types.
 */
package measurement;

import android.os.Bundle;

import java.util.EnumMap;

/** DMA consent (ad user data, ad personalization) and the source it came from. */
public final class DmaConsent {

    public final EnumMap<ConsentType, ConsentStatus> consents;
    public final int source;
    /** The stored form: source, then the consent codes. */
    public final String serialized;

    /** The last two values are not kept: the callers pass none. */
    public DmaConsent(EnumMap<ConsentType, ConsentStatus> consents, int source, Object unused, Object unused2) {
        this.consents = consents;
        this.source = source;
        // For source 30 with ad user data granted and ad personalization denied, this gives
        // "30;--10", with '-' in the two storage positions.
        this.serialized = source + ";" + ConsentStatus.serialize(consents);
    }

    /** An empty DMA consent from the source; the other values are not kept. */
    public DmaConsent(int source, Object unused, Object unused2, Object unused3) {
        this(new EnumMap<>(ConsentType.class), source, null, null);
    }

    /** The stored DMA consent; none reads as an empty one from source 100. */
    public static DmaConsent parse(String serialized) {
        if (serialized == null || !serialized.contains(";")) {
            // A string without ';' is treated the same as null.
            return new DmaConsent(100, null, null, null);
        }
        int split = serialized.indexOf(';');
        // Splits at the first ';', so "30;--10" gives source 30 and the two DMA entries.
        // UNINITIALIZED entries come back absent, and a source that is not a number throws
        // NumberFormatException.
        return new DmaConsent(ConsentStatus.parse(serialized.substring(split + 1)),
                Integer.parseInt(serialized.substring(0, split)), null, null);
    }

    public static DmaConsent fromBundle(int source, Bundle bundle) {
        return new DmaConsent(ConsentStatus.fromBundle(bundle, ConsentType.AD_USER_DATA, ConsentType.AD_PERSONALIZATION), source, null, null);
    }

    /** Whether the bundle allows personalized ads, or null when it does not say. */
    public static Boolean adPersonalization(Bundle bundle) {
        String value = bundle.getString(ConsentType.AD_PERSONALIZATION.key);
        // Reads only ad_personalization, using the same granted and denied strings that the
        // consent maps use.
        return "granted".equals(value) ? Boolean.TRUE : "denied".equals(value) ? Boolean.FALSE : null;
    }
}
