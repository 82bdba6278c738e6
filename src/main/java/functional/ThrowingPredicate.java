/*
 * One-argument boolean test whose test may throw any checked exception.
 */
package functional;

public interface ThrowingPredicate<T> {
    boolean test(T t) throws Exception;
}
