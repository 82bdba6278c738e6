/*
 * Hands out one shared Logger, an AndroidLogger created at class load.
 */
package app.logging;

@SuppressWarnings("unused")
public final class LoggerProvider {

    private static Logger logger = new AndroidLogger();

    public static Logger getLogger() {
        return logger;
    }
}
