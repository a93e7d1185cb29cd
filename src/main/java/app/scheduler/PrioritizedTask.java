/*
 * Pairs a Runnable with a ThreadPriority, DEFAULT when null, and a sequence number the executor
 * stamps to order equal priorities.
 */
package app.scheduler;

class PrioritizedTask implements Runnable {
    public final ThreadPriority priority;

    long sequence;
    private final Runnable task;

    public PrioritizedTask(ThreadPriority priority, Runnable task) {
        this.priority = priority == null ? ThreadPriority.DEFAULT : priority;
        this.task = task;
    }

    @Override
    public final void run() {
        task.run();
    }
}
