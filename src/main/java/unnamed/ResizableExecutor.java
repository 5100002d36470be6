/*
 * Runs every command on a ThreadPoolExecutor whose reference is read and replaced only under lock.
 * The first pool has one core thread, an unbounded queue and a shared thread factory.
 * updatePoolSize swaps in a fresh single-thread pool if the current one was shut down, then
 * resizes it to the batch's distinct entry count.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ResizableExecutor implements Executor {
    public static final DaemonThreadFactory DEFAULT_THREAD_FACTORY = new DaemonThreadFactory();

    public final Object lock = new Object();
    public ThreadPoolExecutor threadPool;

    public ResizableExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), DEFAULT_THREAD_FACTORY);
        executor.setRejectedExecutionHandler(new CameraExecutorRejectionHandler());
        threadPool = executor;
    }

    @Override
    public final void execute(Runnable command) {
        // Fails with NullPointerException on a null command before the lock is taken.
        command.getClass();
        synchronized (lock) {
            threadPool.execute(command);
        }
    }

    // Recreates the pool if it was shut down and sizes it to the number of distinct entries.
    public final void updatePoolSize(BatchTask batchTask) {
        batchTask.getClass();
        ThreadPoolExecutor executor;
        synchronized (lock) {
            if (threadPool.isShutdown()) {
                ThreadPoolExecutor newExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<>(), DEFAULT_THREAD_FACTORY);
                newExecutor.setRejectedExecutionHandler(new CameraExecutorRejectionHandler());
                threadPool = newExecutor;
            }
            executor = threadPool;
        }
        // Duplicates count once, and an empty list still yields one thread; entries a, b, a give
        // 2.
        int targetThreads = Math.max(1, new LinkedHashSet<>(batchTask.entries).size());
        // The setter order keeps core at most max at every step, which ThreadPoolExecutor
        // requires: shrinking lowers core first, growing raises max first.
        if (targetThreads < executor.getCorePoolSize()) {
            executor.setCorePoolSize(targetThreads);
            executor.setMaximumPoolSize(targetThreads);
        } else {
            executor.setMaximumPoolSize(targetThreads);
            executor.setCorePoolSize(targetThreads);
        }
    }
}
