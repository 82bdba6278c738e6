package disposable;

/**
 * A functional interface that accepts a ChatSubscription.
 */

public interface DisposableConsumer {
    /**
     * Consume a ChatSubscription.
     * @param d the ChatSubscription
     */
    void accept(io.reactivex.disposables.Disposable d);
}
