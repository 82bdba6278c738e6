package rtc.model;

/**
 * 日志级别
 */
public enum LogLevel {
    /**
     * Ordered from most to least verbose. Anything that compares ordinals depends on this order.
     */
    BRTCLogLevelVerbose,    ///< 输出所有级别的log
    BRTCLogLevelDebug,      ///< 输出 DEBUG，INFO，WARNING，ERROR 和 FATAL 级别的log
    BRTCLogLevelInfo,       ///< 输出 INFO，WARNING，ERROR 和 FATAL 级别的log
    BRTCLogLevelWarn,       ///< 输出 WARN，ERROR 和 FATAL 级别的log
    BRTCLogLevelError,      ///< 输出 ERROR 和 FATAL 级别的log
    BRTCLogLevelFatal,      ///< 只输出 FATAL 级别的log
    BRTCLogLevelNone,       ///< 不输出任何 sdk log
}
