/*
 * Provides one TaskBridge instance that starts wrapped tasks, posts delayed work through
 * TaskWrapper's handler, and runs immediate work on TaskWrapper's shared PriorityExecutor.
 */
package app.scheduler;

import app.core.ActivityRegistry;
import app.log.Logger;
import app.task.TaskBridge;

/**
 * Task runner implementing {@link TaskBridge}.
 */
public final class TaskRunner implements TaskBridge {
    private static volatile TaskBridge instance;

    public static void register() {
        if (instance == null) {
            synchronized (TaskBridge.class) {
                if (instance == null) {
                    instance = new TaskRunner();
                }
            }
        }
        // Runs on every call, so repeated register calls add the same instance to the registry
        // again.
        ActivityRegistry.registry.add(instance);
    }

    private TaskRunner() {
    }

    @Override
    public <T> Task<T> wrap(Task<T> task) {
        TaskWrapper<T> flow;
        if (task instanceof TaskWrapper) {
            flow = (TaskWrapper) task;
        } else {
            flow = new TaskWrapper<>(task);
        }

        // Start failures are only logged; the wrapper is still returned.
        try {
            flow.start();
        } catch (Throwable e) {
            Logger.d(e.getMessage(), e);
        }

        return flow;
    }

    @Override
    public void postDelayed(Runnable runnable, long delay) {
        if (runnable == null) {
            return;
        }

        TaskWrapper.handler.postDelayed(runnable, delay);
    }

    @Override
    public void post(Runnable runnable) {
        PriorityExecutor executor = TaskWrapper.executor;
        // When the executor is busy, the runnable gets its own new thread instead of waiting in
        // the queue.
        if (!executor.isBusy()) {
            executor.execute(runnable);
        } else {
            new Thread(runnable).start();
        }
    }
}
