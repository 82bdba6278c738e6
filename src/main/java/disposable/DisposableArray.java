package disposable;

import io.reactivex.internal.disposables.DisposableHelper;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * A CompositeDisposable like container that allows querying resources
 * and replacing resources at a fixed set of indices.
 * <p>Once this container has been disposed, adding Disposables as well as replacing existing Disposables
 * will close them immediately.</p>
 */
public final class DisposableArray extends AtomicReferenceArray<io.reactivex.disposables.Disposable> implements io.reactivex.disposables.Disposable {

    private static final long serialVersionUID = 2746389416410565408L;


    /**
     * Atomically replace a disposable at the
     * specified index if the array hasn't been disposed yet.
     * <p>If the array has been disposed, the disposable is disposed immediately.
     * @param index the target index
     * @param disposable the disposable to use.
     * @return true if successful, false if the array has been disposed
     */
    public boolean replaceResource(int index, io.reactivex.disposables.Disposable disposable) {
        // Retry until the swap lands; compareAndSet fails only when another thread changed this
        // slot between the read and the swap.
        for (;;) {
            io.reactivex.disposables.Disposable existing = get(index);
            // Once disposed, the incoming resource is disposed here instead of being stored, so
            // the caller never keeps ownership of it.
            if (existing == DisposableHelper.DISPOSED) {
                disposable.dispose();
                return false;
            }
            if (compareAndSet(index, existing, disposable)) {
                // The displaced resource is disposed only after the swap succeeded; null means the
                // slot was empty.
                if (existing != null) {
                    existing.dispose();
                }
                return true;
            }
        }
    }

    @Override
    public void dispose() {
        // Slot 0 serves as the disposed marker, which isDisposed also reads, so capacity must be
        // at least 1 or get(0) throws IndexOutOfBoundsException.
        if (get(0) != DisposableHelper.DISPOSED) {
            int len = length();
            for (int i = 0; i < len; i++) {
                io.reactivex.disposables.Disposable r = get(i);
                if (r != DisposableHelper.DISPOSED) {
                    // getAndSet hands each old resource to exactly one caller, even when dispose
                    // races with replaceResource or another dispose.
                    r = getAndSet(i, DisposableHelper.DISPOSED);
                    if (r != DisposableHelper.DISPOSED && r != null) {
                        r.dispose();
                    }
                }
            }
        }
    }

    @Override
    public boolean isDisposed() {
        return get(0) == DisposableHelper.DISPOSED;
    }

    /**
     * Construct an empty array with capacity items.
     * @param capacity the capacity of the array
     */
    public DisposableArray(int capacity) {
        super(capacity);
    }
}
