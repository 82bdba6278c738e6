/*
 * Supplies a boolean from no input and may throw checked exceptions.
 */
package functional;

public interface ThrowingBooleanSupplier {
    boolean getAsBoolean() throws Exception;
}
