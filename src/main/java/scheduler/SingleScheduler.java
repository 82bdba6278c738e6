/*
 * Schedules RxJava work on one ScheduledExecutorService, which the scheduler creates from a thread
 * factory and holds in executorRef. Direct and periodic tasks go straight to that executor, and
 * every worker from createWorker shares it; each worker only tracks its own pending tasks. A
 * rejected submission is reported through RxJavaPlugins.onError and answered with EmptyDisposable.
 */
package scheduler;

import io.reactivex.internal.schedulers.RxThreadFactory;
import io.reactivex.internal.schedulers.ScheduledDirectPeriodicTask;
import io.reactivex.internal.schedulers.ScheduledDirectTask;
import io.reactivex.internal.schedulers.ScheduledRunnable;
import io.reactivex.internal.schedulers.SchedulerPoolFactory;
import io.reactivex.Scheduler;

import disposable.EmptyDisposable;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Scheduler that effectively single-threads everything to one ScheduledExecutorService. */
public final class SingleScheduler extends Scheduler {
    public static final RxThreadFactory defaultFactory;
    public static final ScheduledExecutorService shutdownPool;
    public final ThreadFactory threadFactory;
    public final AtomicReference<ScheduledExecutorService> executorRef = new AtomicReference<>();
    static {
        shutdownPool =  Executors.newScheduledThreadPool(0);
        shutdownPool.shutdown();
        // Thread priority comes from the rx2.single-priority system property, with a default of 5,
        // clamped to 1..10. A value of 20 becomes 10, and 0 becomes 1.
        final int max = Math.max(1, Math.min(10, Integer.getInteger("rx2.single-priority", 5)));
        defaultFactory = new RxThreadFactory("RxSingleScheduler", max, true);
    }

    /**
     * Creates a ScheduledExecutorService with the given factory.
     * @param factory the thread factory
     * @return the ScheduledExecutorService
     */
    public static ScheduledExecutorService createExecutor(ThreadFactory factory) {
        return SchedulerPoolFactory.create(factory);
    }

    public SingleScheduler() {
        this(defaultFactory);
    }

    public SingleScheduler(ThreadFactory factory) {
        threadFactory = factory;
        executorRef.lazySet(createExecutor(factory));
    }

    @Override
    public Worker createWorker() {
        // Each worker gets the executor held at creation time. Disposing a worker cancels its own
        // tasks but does not shut the executor down.
        return new SingleWorker(executorRef.get());
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        ScheduledDirectTask task = new ScheduledDirectTask(RxJavaPlugins.onSchedule(run));
        try {
            Future<?> f;
            // A non-positive delay uses submit, so the task runs as soon as the executor is free.
            // The future is handed to the task so that disposing it can cancel the run.
            if (delay <= 0L) {
                f = executorRef.get().submit(task);
            } else {
                f = executorRef.get().schedule(task, delay, unit);
            }
            task.setFuture(f);
            return task;
        } catch (RejectedExecutionException ex) {
            RxJavaPlugins.onError(ex);
            return EmptyDisposable.INSTANCE;
        }
    }

    @Override
    public Disposable schedulePeriodicallyDirect(Runnable run, long initialDelay, long period, TimeUnit unit) {
        Runnable decoratedRun = RxJavaPlugins.onSchedule(run);

        // scheduleAtFixedRate rejects a non-positive period, so in that case only the first run is
        // scheduled here. That run is handed to InstantPeriodicTask along with the executor.
        if (period <= 0L) {
            ScheduledExecutorService exec = executorRef.get();
            InstantPeriodicTask sr = new InstantPeriodicTask(decoratedRun, exec);

            try {
                Future<?> f;
                if (initialDelay <= 0L) {
                    f = exec.submit(sr);
                } else {
                    f = exec.schedule(sr, initialDelay, unit);
                }
                sr.setFirst(f);
                return sr;
            } catch (RejectedExecutionException ex) {
                RxJavaPlugins.onError(ex);
                return EmptyDisposable.INSTANCE;
            }
        }

        ScheduledDirectPeriodicTask task = new ScheduledDirectPeriodicTask(decoratedRun);

        try {
            // Runs are spaced by the period measured from the scheduled start times, not from when
            // each run ends.
            Future<?> f = executorRef.get().scheduleAtFixedRate(task, initialDelay, period, unit);
            task.setFuture(f);
            return task;
        } catch (RejectedExecutionException ex) {
            RxJavaPlugins.onError(ex);
            return EmptyDisposable.INSTANCE;
        }
    }

    public static final class SingleWorker extends Worker {
        public final ScheduledExecutorService executor;
        /**
         * Holds this worker's pending tasks so that dispose can cancel all of them at once.
         */
        public final CompositeDisposable tasks;
        public volatile boolean disposed;
        public SingleWorker(ScheduledExecutorService executor) {
            this.executor = executor;
            this.tasks = new CompositeDisposable();
        }

        @Override
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            if (disposed) {
                return EmptyDisposable.INSTANCE;
            }
            run = RxJavaPlugins.onSchedule(run);
            // The task joins this worker's set before it is submitted, so it is tracked even if it
            // runs at once.
            ScheduledRunnable task = new ScheduledRunnable(run, tasks);
            tasks.add(task);
            try {
                Future<?> f;
                if (delay <= 0L) {
                    // The cast selects the submit and schedule overloads that take a Callable.
                    f = executor.submit((Callable<Object>)task);
                } else {
                    f = executor.schedule((Callable<Object>)task, delay, unit);
                }
                task.setFuture(f);
            } catch (RejectedExecutionException ex) {
                // A rejection disposes the whole worker, so every later schedule call returns
                // EmptyDisposable at once.
                dispose();
                RxJavaPlugins.onError(ex);
                return EmptyDisposable.INSTANCE;
            }

            return task;
        }


        @Override
        public void dispose() {
            // The flag check makes a second dispose do nothing.
            if (!disposed) {
                disposed = true;
                tasks.dispose();
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
