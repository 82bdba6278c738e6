package disposable;

import exceptions.CompositeException;
import exceptions.Exceptions;
import functions.ObjectHelper;
import util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A disposable container that can hold onto multiple other ChatSubscriptions.
 */
public final class CompositeDisposable implements subscriptions.ChatSubscription, DisposableContainer {

    /**
     * Created on the first add; set to null by dispose.
     */
    public List<subscriptions.ChatSubscription> resources;

    public volatile boolean disposed;

    @Override
    public boolean add(subscriptions.ChatSubscription d) {
        ObjectHelper.requireNonNull(d, "d is null");
        // The volatile read avoids the lock once disposed; it is checked again under the lock
        // because dispose may run in between.
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    List<subscriptions.ChatSubscription> set = resources;
                    if (set == null) {
                        set = new LinkedList<subscriptions.ChatSubscription>();
                        resources = set;
                    }
                    set.add(d);
                    return true;
                }
            }
        }
        // Reached only after disposal: the item is disposed rather than silently dropped.
        d.dispose();
        return false;
    }

    @Override
    public boolean removeAndDispose(subscriptions.ChatSubscription d) {
        // Only an item actually removed from this container is disposed; anything else is left
        // untouched.
        if (remove(d)) {
            d.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean remove(subscriptions.ChatSubscription d) {
        ObjectHelper.requireNonNull(d, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            List<subscriptions.ChatSubscription> set = resources;
            // LinkedList.remove drops only the first equal entry, so an item added twice needs two
            // removals.
            if (set == null || !set.remove(d)) {
                return false;
            }
        }
        return true;
    }

    public void disposeAll(List<subscriptions.ChatSubscription> resources) {
        if (resources == null) {
            return;
        }
        List<Throwable> errors = null;

        // Every item is disposed even if earlier ones throw; one error is rethrown through
        // wrapOrThrow, several as a CompositeException.
        for (subscriptions.ChatSubscription d : resources) {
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
        List<subscriptions.ChatSubscription> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            // The flag and list are detached under the lock, but disposal runs outside it, so item
            // callbacks never execute while this monitor is held.
            disposed = true;
            set = resources;
            resources = null;
        }

        disposeAll(set);
    }
}
