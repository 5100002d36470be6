/*
 * Executor that either runs tasks on a fixed pool of two threads or posts them to an Android
 * Handler, depending on which constructor was used. The mode field records that choice, and
 * execute casts the target to match it.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class TaskExecutor implements Executor {
    /**
     * Volatile, so a reference written by one thread is seen by other threads without extra
     * locking.
     */
    public static volatile TaskExecutor sharedInstance;
    public final int mode;
    public final Object target;

    public TaskExecutor() {
        this.mode = 0;
        this.target = Executors.newFixedThreadPool(2, new WorkerThreadFactory(0));
    }

    public TaskExecutor(Handler handler) {
        this.mode = 1;
        this.target = handler;
    }

    @Override
    public final void execute(Runnable runnable) {
        int mode = this.mode;
        Object target = this.target;
        if (mode == 0) {
            ((ExecutorService) target).execute(runnable);
        } else {
            Handler handler = (Handler) target;
            // Rejects a null runnable with NullPointerException before anything is posted.
            runnable.getClass();
            // Handler.post returns false when its looper is quitting. That case is reported as a
            // RejectedExecutionException naming the handler, instead of silently dropping the
            // task.
            if (!handler.post(runnable)) {
                StringBuilder message = new StringBuilder();
                message.append(handler);
                message.append(" is shutting down");
                throw new RejectedExecutionException(message.toString());
            }
        }

    }
}
