package functional;

/**
 * 接口。可以中途取消的可运行的行为
 */
public interface Cancelable {
    /**
     * 取消此行为
     */
    void cancel() throws Exception;
}
