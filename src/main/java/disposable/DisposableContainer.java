package disposable;

/**
 * Common interface to add and remove ChatSubscriptions from a container.
 */
public interface DisposableContainer {
    /**
     * Adds a Disposable to this container or disposes it if the
     * container has been disposed.
     * @param d the Disposable to add, not null
     * @return true if successful, false if this container has been disposed
     */
    boolean add(io.reactivex.disposables.Disposable d);

    /**
     * Removes and disposes the given Disposable if it is part of this
     * container.
     * @param d the Disposable to remove and dispose, not null
     * @return true if the operation was successful
     */
    boolean removeAndDispose(io.reactivex.disposables.Disposable d);

    /**
     * Removes (but does not dispose) the given Disposable if it is part of this
     * container.
     * @param d the Disposable to remove, not null
     * @return true if the operation was successful
     */
    boolean remove(io.reactivex.disposables.Disposable d);
}
