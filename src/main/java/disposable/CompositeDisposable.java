/*
 * Holds child disposables in a lazily created LinkedList guarded by this object's monitor. The
 * volatile disposed flag is checked once without the lock and again inside it, so the common
 * disposed case skips locking. After dispose, add disposes the incoming item at once and returns
 * false, and remove returns false. dispose detaches the list under the lock and disposes its items
 * outside the lock.
 */
package disposable;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A disposable container that can hold onto multiple other ChatSubscriptions.
 */
public final class CompositeDisposable implements io.reactivex.disposables.Disposable, DisposableContainer {

    public List<io.reactivex.disposables.Disposable> resources;

    public volatile boolean disposed;

    @Override
    public boolean add(io.reactivex.disposables.Disposable d) {
        ObjectHelper.requireNonNull(d, "d is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    List<io.reactivex.disposables.Disposable> set = resources;
                    if (set == null) {
                        set = new LinkedList<io.reactivex.disposables.Disposable>();
                        resources = set;
                    }
                    set.add(d);
                    return true;
                }
            }
        }
        // Reached only when the container is already disposed, so the new item is disposed instead
        // of being stored.
        d.dispose();
        return false;
    }

    @Override
    public boolean removeAndDispose(io.reactivex.disposables.Disposable d) {
        if (remove(d)) {
            d.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean remove(io.reactivex.disposables.Disposable d) {
        ObjectHelper.requireNonNull(d, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            List<io.reactivex.disposables.Disposable> set = resources;
            // List.remove drops only the first equal entry, so if the same disposable was added
            // twice, one copy stays.
            if (set == null || !set.remove(d)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps disposing after a failure. Fatal errors are rethrown at once. A single error goes
     * through wrapOrThrow, and two or more are thrown together as one CompositeException.
     */
    public void disposeAll(List<io.reactivex.disposables.Disposable> resources) {
        if (resources == null) {
            return;
        }
        List<Throwable> errors = null;

        for (io.reactivex.disposables.Disposable d : resources) {
            try {
                d.dispose();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                if (errors == null) {
                    errors = new ArrayList<Throwable>();
                }
                errors.add(ex);
            }
        }

        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        List<io.reactivex.disposables.Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = resources;
            // Clearing the list means later add and remove calls see no resources. If nothing was
            // ever added, set is null and disposeAll returns at once.
            resources = null;
        }

        disposeAll(set);
    }
}
