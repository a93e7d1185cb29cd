package app.scheduler;

import org.xutils.x;
import org.xutils.common.util.LogUtil;
import org.xutils.common.TaskController;
import org.xutils.common.task.AbsTask;

/**
 * Task runner implementing {@link TaskController}.
 */
public final class TaskRunner implements TaskController {
    private static volatile TaskController instance;

    /**
     * Double-checked locking creates the instance once, but every call adds it to the registry.
     */
    public static void register() {
        if (instance == null) {
            synchronized (TaskController.class) {
                if (instance == null) {
                    instance = new TaskRunner();
                }
            }
        }
        x.Ext.setTaskController(instance);
    }

    private TaskRunner() {
    }

    @Override
    public <T> AbsTask<T> start(AbsTask<T> task) {
        TaskWrapper<T> flow;
        // An existing TaskWrapper is started as is rather than wrapped again.
        if (task instanceof TaskWrapper) {
            flow = (TaskWrapper) task;
        } else {
            flow = new TaskWrapper<>(task);
        }

        // A failure in start is logged, and the wrapper is still returned.
        try {
            flow.start();
        } catch (Throwable e) {
            LogUtil.d(e.getMessage(), e);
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
    public void run(Runnable runnable) {
        PriorityExecutor executor = TaskWrapper.executor;
        // A busy pool makes the runnable run on its own thread rather than wait in the queue.
        if (!executor.isBusy()) {
            executor.execute(runnable);
        } else {
            new Thread(runnable).start();
        }
    }
}
