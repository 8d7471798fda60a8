/*
 * Declaration order fixes each type's position in the stored code string, so reordering the types
 * changes how saved consent reads.
 */
package measurement;

/** The kinds of consent, with their keys in consent bundles. */
public enum ConsentType {
    AD_STORAGE("ad_storage"),
    ANALYTICS_STORAGE("analytics_storage"),
    AD_USER_DATA("ad_user_data"),
    AD_PERSONALIZATION("ad_personalization");

    public final String key;

    ConsentType(String key) {
        this.key = key;
    }
}
