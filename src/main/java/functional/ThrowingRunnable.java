/*
 * Runnable variant whose run may throw checked exceptions, which java.lang.Runnable cannot.
 */
package functional;

/**
 * Throwing Runnable
 **/
public interface ThrowingRunnable {
    void run() throws Exception;
}
