/*
 * Runs a task again and again on one executor with no delay. The caller submits the first run and
 * passes its Future to setFirst; each call() runs the task, then submits itself again and keeps
 * the new Future in next. dispose sets the flag and cancels both Futures. A throwing task or a
 * rejected submit ends the chain, and the error is reported to RxJavaPlugins.
 */
package scheduler;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * A periodic task with no pause between runs: SingleScheduler submits the first run, and each run
 * submits the next one to the same executor until the task is disposed or the task throws.
 */
final class InstantPeriodicTask implements Callable<Void>, Disposable {

    final Runnable task;
    final ExecutorService executor;
    volatile Future<?> first;
    volatile Future<?> next;
    volatile boolean disposed;

    InstantPeriodicTask(Runnable task, ExecutorService executor) {
        this.task = task;
        this.executor = executor;
    }

    @Override
    public Void call() {
        if (disposed) {
            return null;
        }
        try {
            task.run();
        } catch (Throwable ex) {
            RxJavaPlugins.onError(ex);
            return null;
        }
        if (!disposed) {
            try {
                next = executor.submit(this);
                // Checked again after submitting, since dispose may have run between the check
                // above and the assignment of next.
                if (disposed) {
                    next.cancel(false);
                }
            } catch (RejectedExecutionException ex) {
                RxJavaPlugins.onError(ex);
            }
        }
        return null;
    }

    void setFirst(Future<?> future) {
        first = future;
        if (disposed) {
            future.cancel(false);
        }
    }

    @Override
    public void dispose() {
        disposed = true;
        Future<?> f = first;
        if (f != null) {
            f.cancel(false);
        }
        f = next;
        if (f != null) {
            f.cancel(false);
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
