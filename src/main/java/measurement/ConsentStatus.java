/*
 * Converts consent between bundles, maps and a code string that holds one character per
 * ConsentType in declaration order.
 */
package measurement;

import android.os.Bundle;

import java.util.EnumMap;

/** A consent's state; stored as one character a {@link ConsentType}, in the enum's order. */
public enum ConsentStatus {
    UNINITIALIZED('-'),
    GRANTED('1'),
    DENIED('0');

    public final char code;

    ConsentStatus(char code) {
        this.code = code;
    }

    /** The bundle's "granted" or "denied" for the types; others stay out. */
    static EnumMap<ConsentType, ConsentStatus> fromBundle(Bundle bundle, ConsentType... types) {
        EnumMap<ConsentType, ConsentStatus> consents = new EnumMap<>(ConsentType.class);
        for (ConsentType type : types) {
            String value = bundle.getString(type.key);
            // Every requested type gets an entry; a missing key or any other value becomes
            // UNINITIALIZED.
            consents.put(type, "granted".equals(value) ? GRANTED : "denied".equals(value) ? DENIED : UNINITIALIZED);
        }
        return consents;
    }

    static String serialize(EnumMap<ConsentType, ConsentStatus> consents) {
        StringBuilder codes = new StringBuilder();
        for (ConsentType type : ConsentType.values()) {
            // A missing type writes '-', which keeps one character per type; a map with only
            // AD_STORAGE granted gives "1---".
            codes.append(consents.getOrDefault(type, UNINITIALIZED).code);
        }
        return codes.toString();
    }

    static EnumMap<ConsentType, ConsentStatus> parse(String codes) {
        EnumMap<ConsentType, ConsentStatus> consents = new EnumMap<>(ConsentType.class);
        // A null string gives an empty map, and characters beyond the number of types are ignored.
        for (int i = 0; codes != null && i < codes.length() && i < ConsentType.values().length; i++) {
            for (ConsentStatus status : values()) {
                // A character that matches no code, or a '-', leaves the type out, so "1x0" yields
                // AD_STORAGE GRANTED and AD_USER_DATA DENIED.
                if (status.code == codes.charAt(i) && status != UNINITIALIZED) {
                    consents.put(ConsentType.values()[i], status);
                }
            }
        }
        return consents;
    }
}
