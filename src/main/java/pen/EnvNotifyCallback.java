package pen;

/**
 * 通知回调，通讯时的通知
 */
public interface EnvNotifyCallback {
    /**
     * 环境的通知
     * @param envStatus 环境状态实体
     */
    void onEnvNotify(EnvStatus envStatus);
}
