/*
 * Returns the object a WrappedHandle carries, exactly as it was stored.
 */
package wrapping;

/** Takes objects out of their wrappers. */
public final class Unwrapper {

    public static Object unwrap(WrappedHandle handle) {
        return handle.wrapped;
    }
}
