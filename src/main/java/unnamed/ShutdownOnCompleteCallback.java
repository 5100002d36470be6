/*
 * Forwards a success result or a failure to a delegate, then shuts down the executor in either
 * case.
 */
package unnamed;

import java.util.concurrent.ThreadPoolExecutor;

public final class ShutdownOnCompleteCallback

        extends qo0 {
    @Override
    public final void z(mo1 result) {
        ThreadPoolExecutor executor = this.executor;
        try {
            delegate.z(result);
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public final void y(Throwable t) {
        ThreadPoolExecutor executor = this.executor;
        try {
            delegate.y(t);
        } finally {
            executor.shutdown();
        }
    }

    public final qo0 delegate;
    public final ThreadPoolExecutor executor;

    public ShutdownOnCompleteCallback(qo0 delegate, ThreadPoolExecutor executor) {
        this.delegate = delegate;
        this.executor = executor;
    }
}
