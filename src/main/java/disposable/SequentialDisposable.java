package disposable;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds a single ChatSubscription that can be exchanged atomically.
 */
public final class SequentialDisposable
extends AtomicReference<subscriptions.ChatSubscription>
implements subscriptions.ChatSubscription {

    private static final long serialVersionUID = -754898800686245608L;

    /**
     * Constructs an empty SequentialDisposable.
     */
    public SequentialDisposable() {
        // initially empty
    }

    /**
     * Constructs a SequentialDisposable with the initial ChatSubscription provided.
     * @param initialDisposable the initial ChatSubscription
     */
    public SequentialDisposable(subscriptions.ChatSubscription initialDisposable) {
        // lazySet is an ordered write without a full fence, used while no other thread holds this
        // object yet.
        lazySet(initialDisposable);
    }

    /**
     * Exchanges the current ChatSubscription with the next through DisposableHelper.replace.
     * @param next the next ChatSubscription
     * @return the result of DisposableHelper.replace
     * @see #update(subscriptions.ChatSubscription)
     */
    public boolean replace(subscriptions.ChatSubscription next) {
        return DisposableHelper.replace(this, next);
    }

    /**
     * Exchanges the current ChatSubscription with the next through DisposableHelper.set.
     * @param next the next ChatSubscription
     * @return the result of DisposableHelper.set
     * @see #replace(subscriptions.ChatSubscription)
     */
    public boolean update(subscriptions.ChatSubscription next) {
        return DisposableHelper.set(this, next);
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        // There is no separate flag; the disposed state is read from the current content.
        return DisposableHelper.isDisposed(get());
    }
}
