/*
 * Consumes a primitive long without boxing and may throw checked exceptions.
 */
package functional;

public interface ThrowingLongConsumer {
    void accept(long value) throws Exception;
}
