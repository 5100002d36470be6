/*
 * An executor with two backends, chosen by which constructor is used. The no-argument form hands
 * tasks to a fixed pool of two worker threads. The Handler form posts them to that handler's
 * thread.
 */
package unnamed;

import android.os.Handler;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * An executor that runs tasks on a two-thread pool or posts them to a handler.
 */
public final class MainThreadExecutor implements Executor {
    public final int mode;
    public final Object target;
    public static volatile MainThreadExecutor instance;

    public MainThreadExecutor() {
        mode = 0;
        target = Executors.newFixedThreadPool(2, new WorkerThreadFactory(0));
    }

    public MainThreadExecutor(Handler handler) {
        mode = 1;
        target = handler;
    }

    @Override
    public final void execute(Runnable command) {
        switch (mode) {
            case 0: ((ExecutorService) target).execute(command); break;
            default: {
                Handler handler = (Handler) target;
                // Handler.post returns false when its looper is quitting, and this becomes a
                // RejectedExecutionException. A null command fails with a NullPointerException
                // before anything is posted.
                if (!handler.post(Objects.requireNonNull(command))) {
                    throw new RejectedExecutionException(handler + " is shutting down");
                }
                break;
            }
        }
    }
}
