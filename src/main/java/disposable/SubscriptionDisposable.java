package disposable;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Wraps a Cancelable and exposes it as a ChatSubscription.
 * <p>On dispose the Cancelable is cancelled and the reference dropped.
 */
public final class SubscriptionDisposable extends AtomicReference<functional.Cancelable> implements io.reactivex.disposables.Disposable {

    private static final long serialVersionUID = 5718521705281392066L;

    /**
     * Constructs a SubscriptionDisposable with the given Cancelable instance.
     * @param subscription the Cancelable instance to wrap, not null (not verified)
     */
    public SubscriptionDisposable(functional.Cancelable subscription) {
        super(subscription);
    }

    @Override
    public void dispose() {
        // The plain read skips the atomic swap once disposed; getAndSet then lets only one caller
        // cancel.
        if (get() != null) {
            functional.Cancelable s = getAndSet(null);
            if (s != null) {
                try {
                    s.cancel();
                } catch (Exception ex) {
                    // Fatal errors are rethrown; others go to the global handler, as dispose has
                    // no way to return them.
                    io.reactivex.exceptions.Exceptions.throwIfFatal(ex);
                    io.reactivex.plugins.RxJavaPlugins.onError(ex);
                }
            }
        }
    }

    @Override
    public boolean isDisposed() {
        // Null means disposed, so wrapping null starts out disposed.
        return get() == null;
    }
}
