/*
 * Logging contract taking a tag and a message, returning an int.
 */
package app.logging;

public interface Logger {

    int debug(String tag, String message);
    int info(String tag, String message);
}
