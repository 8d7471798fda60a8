/*
 * Carries one object of any type; Unwrapper gives it back unchanged.
 */
package wrapping;

/** An object handed across a boundary in a wrapper. */
public class WrappedHandle {

    public final Object wrapped;

    public WrappedHandle(Object wrapped) {
        this.wrapped = wrapped;
    }
}
