/*
 * Carries one environment notification to EnvNotifyCallback: a code plus state and connection
 * flags.
 */
package pen;

/**
 * 环境状态实体类
 */
public class EnvStatus {
    public int state=0;
    /**
     * 通知码
     */
    public int code;

    public boolean connected;

    public EnvStatus(){}
    /**
     *
     * @param code 通知码
     */
    public EnvStatus(int code) {
        this.code = code;
    }

}
