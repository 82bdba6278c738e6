/*
 * Lists the download and compression states, each with a fixed integer code that the database
 * stores. fromValue turns a code back into a state, and getValue gives the code. The order
 * matters: codes below FINISHED (2) count as in progress.
 */
package app.download3;

/**
 * 缓存状态的枚举类
 */
public enum DownloadState {
    WAITING(0),
    STARTED(1),
    FINISHED(2),
    STOPPED(3),
    ERROR(4),
    CANCEL(5),
    ZIP_WAIT(6),//压缩等待
    ZIP_START(7),//压缩开始
    ZIPING(8),//压缩中
    ZIP_PAUSE(9),//压缩暂停
    ZIP_FINISH(10),//压缩完成
    ZIP_ERROR(11);//压缩错误

    public final int value;

    //枚举类的构造器
    private DownloadState(int value) {
        this.value = value;
    }

    /**
     * Any code outside 0–11, such as 12 or -1, comes back as STOPPED.
     */
    public static DownloadState fromValue(int value) {
        switch (value){
            case 0: return WAITING;
            case 1: return STARTED;
            case 2: return FINISHED;
            case 3: return STOPPED;
            case 4: return ERROR;
            case 5: return CANCEL;
            case 6: return ZIP_WAIT;
            case 7: return ZIP_START;
            case 8: return ZIPING;
            case 9: return ZIP_PAUSE;
            case 10: return ZIP_FINISH;
            case 11: return ZIP_ERROR;
            default:return STOPPED;
        }
    }

    public int getValue() {
        return value;
    }
}
