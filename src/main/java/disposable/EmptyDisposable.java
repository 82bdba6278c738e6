package disposable;

import io.reactivex.CompletableObserver;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;

/**
 * Represents a stateless empty ChatSubscription that signals onSubscribe with it
 * directly.
 */
public enum EmptyDisposable implements io.reactivex.internal.fuseable.QueueDisposable<Object> {
    /**
     * INSTANCE reports itself disposed and NEVER does not; dispose changes neither, so this never
     * varies.
     */
    INSTANCE,
    NEVER;

    /**
     * Subscribes the CompletableObserver with INSTANCE and signals onComplete().
     * @param e the target CompletableObserver.
     */
    public static void complete(CompletableObserver e) {
        // onSubscribe always precedes the terminal signal, since observers expect to receive their
        // ChatSubscription before any event.
        e.onSubscribe(INSTANCE);
        e.onComplete();
    }

    /**
     * Subscribes the Observer with INSTANCE and signals onComplete().
     * @param e the target Observer.
     */
    public static void complete(Observer<?> e) {
        e.onSubscribe(INSTANCE);
        e.onComplete();
    }

    /**
     * Subscribes the CompletableObserver with INSTANCE and signals onError().
     * @param t the exception to signal, not null (not verified)
     * @param e the target CompletableObserver
     */
    public static void error(Throwable t, CompletableObserver e) {
        e.onSubscribe(INSTANCE);
        e.onError(t);
    }

    /**
     * Subscribes the Observer with INSTANCE and signals onError().
     * @param t the exception to signal, not null (not verified)
     * @param e the target Observer
     */
    public static void error(Throwable t, Observer<?> e) {
        e.onSubscribe(INSTANCE);
        e.onError(t);
    }

    /**
     * Subscribes the SingleObserver with INSTANCE and signals onError().
     * @param t the exception to signal, not null (not verified)
     * @param e the target SingleObserver
     */
    public static void error(Throwable t, SingleObserver<?> e) {
        e.onSubscribe(INSTANCE);
        e.onError(t);
    }

    @Override
    public void dispose() {
        // deliberately no-op
    }

    @Override
    public boolean isDisposed() {
        return this == INSTANCE;
    }

    @Override
    public boolean offer(Object value) {
        // This queue is always empty and accepts nothing.
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public boolean offer(Object v1, Object v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public Object poll() throws Exception {
        return null; // null means no more data
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void clear() {
        // deliberately no-op
    }

    /**
     * Example: mode 3 gives 2, mode 1 gives 0.
     */
    @Override
    public int requestFusion(int mode) {
        // grants only mode bit 2, if it was requested
        return mode & 2;
    }
}
