/*
 * Runs Runnables on a thread pool whose waiting queue is ordered by priority. PrioritizedTask
 * instances with a lower ThreadPriority ordinal come out first, and ties go by a sequence stamped
 * in execute, oldest first or newest first depending on the constructor flag. The sequence counter
 * and thread factory are static, so all instances share them.
 */
package app.scheduler;

import java.util.Comparator;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A task scheduler that executes high-priority task first.
 */
public class PriorityExecutor implements Executor {
    /**
     * Shared by all executors; only the relative order of its values matters, and the code never
     * resets it.
     */
    private static final AtomicLong sequence = new AtomicLong(0);

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "xTID#" + count.getAndIncrement());
        }
    };

    private static final Comparator<Runnable> fifoComparator = new Comparator<Runnable>() {
        @Override
        public int compare(Runnable lhs, Runnable rhs) {
            if (lhs instanceof PrioritizedTask && rhs instanceof PrioritizedTask) {
                PrioritizedTask l = (PrioritizedTask) lhs;
                PrioritizedTask r = (PrioritizedTask) rhs;

                // Lower ordinal comes first: UI_TOP (0) against BG_LOW (6) gives -6, so UI_TOP
                // leaves the queue before it. A plain Runnable compares equal to everything.
                int diff = l.priority.ordinal() - r.priority.ordinal();
                if (diff == 0) {
                    return (int) (l.sequence - r.sequence);
                }
                return diff;
            }
            return 0;
        }
    };

    private static final Comparator<Runnable> lifoComparator = new Comparator<Runnable>() {
        @Override
        public int compare(Runnable lhs, Runnable rhs) {
            if (lhs instanceof PrioritizedTask && rhs instanceof PrioritizedTask) {
                PrioritizedTask l = (PrioritizedTask) lhs;
                PrioritizedTask r = (PrioritizedTask) rhs;

                int diff = l.priority.ordinal() - r.priority.ordinal();
                if(diff == 0) {
                    // last in first out
                    return (int) (r.sequence - l.sequence);
                }
                return diff;
            }
            return 0;
        }
    };

    private final ThreadPoolExecutor executor;

    /**
     * Create task scheduler with specified core pool size.
     */
    public PriorityExecutor(int corePoolSize, boolean FIFO) {
        final int maxPoolSize = 256;
        final int keepAliveTime = 1;

        // The queue is unbounded, so once the core threads are busy, tasks wait here in priority
        // order instead of starting extra threads; 256 is only its starting capacity.
        PriorityBlockingQueue<Runnable> workQueue = new PriorityBlockingQueue<Runnable>(maxPoolSize, FIFO ? fifoComparator : lifoComparator);

        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue, threadFactory);
    }

    /**
     * Create task scheduler with default core pool size 5.
     */
    public PriorityExecutor(boolean FIFO) {
        this(5, FIFO);
    }

    public boolean isBusy() {
        // Busy means active threads at or above the core size, for example 5 running with the
        // default core size of 5.
        return executor.getActiveCount() >= executor.getCorePoolSize();
    }

    @Override
    public void execute(Runnable runnable) {
        // Stamps the tie-breaking sequence before handing off, because the queue's comparator
        // reads it.
        if (runnable instanceof PrioritizedTask) {
            ((PrioritizedTask) runnable).sequence = sequence.getAndIncrement();
        }
        executor.execute(runnable);
    }
}
