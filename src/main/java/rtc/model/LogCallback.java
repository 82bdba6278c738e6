package rtc.model;

/**
 * 日志回调接口
 */
public interface LogCallback {

    /**
     * 日志回调
     *
     * @param log    日志
     * @param level  日志等级
     * @param module 模块名
     */
    void onLog(String log, int level, String module);
}
