/*
 * Resolves a flag's value: a non-null override wins, otherwise the default applies, so
 * CLIENT_UPLOAD.get(null) gives false.
 */
package measurement;

/** A named flag with its default value. */
public final class FlagKey<V> {

    public final String name;
    public final V defaultValue;

    public FlagKey(String name, V defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /** The override when one is given, else the default. */
    public V get(V override) {
        return override != null ? override : defaultValue;
    }
}
