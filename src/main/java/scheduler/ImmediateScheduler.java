/*
 * Runs RxJava work on the calling thread instead of on a pool. Direct scheduling runs the task at
 * once, sleeping the caller first when a delay is given. Workers act as a trampoline: each task
 * goes into a priority queue ordered by due time and then arrival. Only the thread that finds no
 * drain in progress runs the queue, so tasks scheduled from inside a running task wait until that
 * task returns.
 */
package scheduler;

import io.reactivex.Scheduler;

import disposable.EmptyDisposable;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import io.reactivex.internal.functions.ObjectHelper;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ImmediateScheduler extends Scheduler {
    public static final ImmediateScheduler instance = new ImmediateScheduler();


    public static ImmediateScheduler getInstance() {
        return instance;
    }

    @Override
    public Disposable scheduleDirect(Runnable run) {
        RxJavaPlugins.onSchedule(run).run();
        return EmptyDisposable.INSTANCE;
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        try {
            // The caller's thread blocks for the whole delay. An interrupt skips the task and
            // reports the error.
            unit.sleep(delay);
            RxJavaPlugins.onSchedule(run).run();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            RxJavaPlugins.onError(ex);
        }
        return EmptyDisposable.INSTANCE;
    }

    @Override
    public Worker createWorker() {
        return new TrampolineWorker();
    }


    public static final class TrampolineWorker extends Worker {



        /**
         * Pending tasks. poll returns the one with the earliest time, and ties go to the lower
         * count.
         */
        public final PriorityBlockingQueue<TimedRunnable> queue ;

        public volatile boolean disposed;

        /**
         * Count of enqueues not yet handled by the draining loop. Only the thread that raises it
         * from 0 does the draining.
         */
        public final AtomicInteger wip;

        /**
         * Gives each queued task an increasing sequence number, which keeps first-in-first-out
         * order among equal times.
         */
        public final AtomicInteger counter;

        public TrampolineWorker() {
            this.queue = new PriorityBlockingQueue<>();
            this.wip = new AtomicInteger();
            this.counter = new AtomicInteger();
        }


        @Override
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            long execTime = now(TimeUnit.MILLISECONDS) + unit.toMillis(delay);

            // The delay is handled by SleepingRunnable, which sleeps on the draining thread when
            // its turn comes, so later tasks in the queue wait behind it.
            return enqueue(new SleepingRunnable(run, this, execTime), execTime);
        }


        public Disposable enqueue(Runnable run, long execTime) {
            if (disposed) {
                return EmptyDisposable.INSTANCE;
            }

            TimedRunnable timedRunnable = new TimedRunnable(run, execTime, counter.incrementAndGet());
            queue.add(timedRunnable);

            if (wip.getAndIncrement() == 0) {
                int missed = 1;
                for (;;) {
                    if (disposed) {
                        queue.clear();
                        return EmptyDisposable.INSTANCE;
                    }

                    TimedRunnable polled = queue.poll();
                    if (polled == null) {
                        // Subtracts the enqueues handled so far. A nonzero result means other
                        // threads added tasks meanwhile, so polling continues; for example, missed
                        // 1 with wip 3 leaves 2 and the loop goes on.
                        missed = wip.addAndGet(-missed);
                        if (missed == 0) {
                            return EmptyDisposable.INSTANCE;
                        }
                    } else
                    if (!polled.disposed) {
                        // Disposed entries are polled and dropped without being run.
                        polled.run.run();
                    }
                }
            }

            // Only a thread that found a drain already in progress gets here. Its task may still
            // be pending, so it receives a disposable that marks the task and removes it from the
            // queue.
            return Disposables.fromRunnable(new DisposeTask(timedRunnable));
        }

        @Override
        public Disposable schedule(Runnable run) {
            return enqueue(run, now(TimeUnit.MILLISECONDS));
        }

        @Override
        public void dispose() {
            // Only sets the flag; the draining loop clears the queue the next time it checks.
            disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        public final class DisposeTask implements Runnable {


            public final TimedRunnable disposeTarget;

            public DisposeTask(TimedRunnable disposeTarget) {
                this.disposeTarget = disposeTarget;
            }

            @Override
            public void run() {
                disposeTarget.disposed = true;
                queue.remove(disposeTarget);
            }
        }
    }

    public static final class SleepingRunnable implements Runnable {


        public final Runnable task;

        public final TrampolineWorker worker;

        public final long execTime;

        public SleepingRunnable(Runnable task, TrampolineWorker worker, long execTime) {
            this.task = task;
            this.worker = worker;
            this.execTime = execTime;
        }

        @Override
        public void run() {
            if (worker.disposed) {
                return;
            }

            long timeNow = worker.now(TimeUnit.MILLISECONDS);

            // Sleeps only for the part of the delay that has not passed yet; a task that is
            // already due runs at once.
            if(execTime > timeNow) {
                try {
                    Thread.sleep(execTime - timeNow);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    RxJavaPlugins.onError(ex);
                    return;
                }
            }

            if (!worker.disposed) {
                task.run();
            }
        }
    }

    public static final class TimedRunnable implements Comparable<TimedRunnable> {


        public final Runnable run;

        public final long time;

        public final int count;

        public volatile boolean disposed;

        public TimedRunnable(Runnable run, Long time, int count) {
            this.run = run;
            this.time = time;
            this.count = count;
        }

        @Override
        public int compareTo(TimedRunnable o) {
            int timeCompare = ObjectHelper.compare(time, o.time);
            if (timeCompare == 0) {
                return ObjectHelper.compare(count, o.count);
            }
            return timeCompare;
        }
    }

}
