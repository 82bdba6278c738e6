package functional;

/**
 * 能够抛异常的lambda表达试，传进来一个参数，将其消化掉
 *
 * @param <T> 传进来的参数类型
 */
public interface ThrowingConsumer<T> extends io.reactivex.functions.Consumer<T> {
    /**
     * The caller must handle or propagate any checked exception thrown.
     */
    void accept(T t) throws Exception;
}
