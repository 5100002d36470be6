package unnamed;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ForwardingListenableFuture implements ListenableFutureX {
    public Completer completer;
    public final ListenableFutureX delegateX;

    public ForwardingListenableFuture() {
        delegateX = CallbackFutures.attachResolver(outerCompleter -> {
            completer = outerCompleter;
            return "ForwardingListenableFuture-delegate (outerCompleter attached)";
        });
    }

    public ForwardingListenableFuture(ListenableFutureX delegateX) {
        this.delegateX = Objects.requireNonNull(delegateX);
    }

    public static ForwardingListenableFuture wrap(ListenableFutureX future) {
        if (future instanceof ForwardingListenableFuture) {
            return (ForwardingListenableFuture) future;
        }
        return new ForwardingListenableFuture(future);
    }

    @Override
    public final void addListener(Runnable listener, Executor executor) {
        delegateX.addListener(listener, executor);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return delegateX.cancel(mayInterruptIfRunning);
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return delegateX.get();
    }

    @Override
    public final boolean isCancelled() {
        return delegateX.isCancelled();
    }

    @Override
    public final boolean isDone() {
        return delegateX.isDone();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return delegateX.get(timeout, unit);
    }
}
