/*
 * Runs FutureTasks on one shared pool of 4 core and 10 maximum threads with a 4-slot queue,
 * feeding it from an unbounded taskQueue. One pool thread runs dispatchLoop forever, moving each
 * queued task into the pool. When the pool rejects a task, the rejection handler puts it back on
 * taskQueue, so overflow waits instead of failing.
 */
package app.util;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private ThreadPoolExecutor pool;
    private LinkedBlockingQueue<Future<?>> taskQueue = new LinkedBlockingQueue<>();
    private static TaskExecutor instance = new TaskExecutor();

    private TaskExecutor() {
        // This works because the handler and dispatch loop fields are initialized before the
        // constructor body runs, even though they are declared below it.
        pool = new ThreadPoolExecutor(4, 10, 10, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(4),
                rejectionHandler);
        pool.execute(dispatchLoop);
    }

    /**
     * 分发任务的线程，如果队列中有任务，则拿出来提交到线程池去执行
     */
    private Runnable dispatchLoop = new Runnable() {

        @Override
        public void run() {
            while (true) {
                try {
                    Log.e("myThreadPook", "service size " + taskQueue.size());
                    // Blocks until a task arrives; an interrupt is printed and the loop keeps
                    // going.
                    FutureTask<?> task = (FutureTask<?>) taskQueue.take();
                    Log.e("myThreadPook", "池  " + pool.getPoolSize());
                    if (task != null) {
                        pool.execute(task);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    private RejectedExecutionHandler rejectionHandler = new RejectedExecutionHandler() {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

            try {
				// The rejected runnable is rewrapped and queued again for the dispatch loop to
				// retry.
				taskQueue.put(new FutureTask(r,null));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    public static TaskExecutor getInstance() {
        return instance;
    }

    public <T> void submit(FutureTask<T> task, Object delayed) {
        if (task == null) {
            return;
        }
        try {
            if (delayed != null) {
                // delayed must be a Long number of milliseconds; any other type throws
                // ClassCastException.
                long delay = ((Long) delayed).longValue();
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Each delayed task gets its own Timer thread, cancelled once it fires.
                        timer.cancel();
                        try {
                            taskQueue.put(task);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }, delay);
            } else {
                taskQueue.put(task);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
