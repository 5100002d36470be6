/*
 * Groups a serial executor, an error handler and a state dispatcher, all fixed at construction. It
 * also holds a mutable session state that starts as null.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorBundle {
    public final StateDispatcher dispatcher;
    public final Executor executor;
    public final CameraErrorHandler callback;
    public SessionState state = null;

    public ExecutorBundle(SerialExecutor executor, CameraErrorHandler callback, DefaultStateDispatcher dispatcher) {
        this.executor = executor;
        this.callback = callback;
        this.dispatcher = dispatcher;
    }
}
