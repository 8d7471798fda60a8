/*
 * Its one method takes a value of any type as an Object.
 */
package functions;

/** Takes a value; handed in by the caller. */
public interface ValueConsumer {

    void accept(Object value);
}
