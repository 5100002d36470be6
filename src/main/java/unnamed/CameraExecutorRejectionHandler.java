/*
 * Handles tasks that a thread pool refuses.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class CameraExecutorRejectionHandler implements RejectedExecutionHandler {
    @Override
    public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
        // It only logs. The refused task is not run, and no exception reaches the code that
        // submitted it.
        Log.e("CameraExecutor", "A rejected execution occurred in CameraExecutor!");
    }
}
