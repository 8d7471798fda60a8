/*
 * The field is volatile, so writes, including clearing it to null, reach other threads.
 */
package holders;

/** Holds a value that may be cleared. */
public class ValueHolder {

    public volatile Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }
}
