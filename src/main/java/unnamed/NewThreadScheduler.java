/*
 * Scheduler whose workers each run on threads from a single ThreadFactory. By default this is one
 * RxThreadFactory shared by all instances.
 */
package unnamed;

import io.reactivex.internal.schedulers.RxThreadFactory;

import java.util.concurrent.ThreadFactory;

/**
 * Schedules work on a new thread.
 */
public final class NewThreadScheduler extends Scheduler {
    private static final RxThreadFactory DEFAULT_THREAD_FACTORY;
    final ThreadFactory threadFactory;
    static {
        // Priority comes from the system property rx2.newthread-priority, with
        // Thread.NORM_PRIORITY as the default, and is clamped to 1..10. For example, 15 becomes 10
        // and 0 becomes 1.
        int priority = Math.max(1, Math.min(10, Integer.getInteger("rx2.newthread-priority", Thread.NORM_PRIORITY)));
        DEFAULT_THREAD_FACTORY = new RxThreadFactory("RxNewThreadScheduler", priority);
    }

    public NewThreadScheduler() {
        this(DEFAULT_THREAD_FACTORY);
    }

    public NewThreadScheduler(ThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }

    @Override
    public Scheduler.Worker createWorker() {
	    // Each call returns a new worker built on the same thread factory.
	    return new io.reactivex.internal.schedulers.NewThreadWorker(threadFactory);
    }
}
