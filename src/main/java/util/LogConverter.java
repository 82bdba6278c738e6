package util;

import rtc.model.LogLevel;

/**
 * Converts the native log level number of an engine's settings (0 verbose ... 6 none) to LogLevel;
 * a number out of that range takes the nearest end.
 */
public class LogConverter {

    public static LogLevel toLogLevel(int level) {
        LogLevel[] levels = LogLevel.values();
        return levels[Math.min(Math.max(level, 0), levels.length - 1)];
    }
}
