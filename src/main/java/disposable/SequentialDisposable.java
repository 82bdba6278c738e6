package disposable;

import io.reactivex.internal.disposables.DisposableHelper;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds a single ChatSubscription that can be exchanged atomically.
 */
public final class SequentialDisposable
extends AtomicReference<io.reactivex.disposables.Disposable>
implements io.reactivex.disposables.Disposable {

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
    public SequentialDisposable(io.reactivex.disposables.Disposable initialDisposable) {
        // lazySet is an ordered write without a full fence, used while no other thread holds this
        // object yet.
        lazySet(initialDisposable);
    }

    /**
     * Exchanges the current ChatSubscription with the next through DisposableHelper.replace.
     * @param next the next ChatSubscription
     * @return the result of DisposableHelper.replace
     * @see #update(io.reactivex.disposables.Disposable)
     */
    public boolean replace(io.reactivex.disposables.Disposable next) {
        return DisposableHelper.replace(this, next);
    }

    /**
     * Exchanges the current ChatSubscription with the next through DisposableHelper.set.
     * @param next the next ChatSubscription
     * @return the result of DisposableHelper.set
     * @see #replace(io.reactivex.disposables.Disposable)
     */
    public boolean update(io.reactivex.disposables.Disposable next) {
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
