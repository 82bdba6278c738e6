/*
 * One-argument function whose apply may throw any checked exception.
 */
package functional;

public interface ThrowingFunction<T, R> {
    R apply(T t) throws Exception;
}
