/*
 * Implements ListenableFuture by passing every listener, cancel, get and status call to a delegate
 * future. The no-argument constructor builds its own delegate with CallbackToFutureAdapter and
 * keeps that future's completer in a field, so the holder can complete it later. The other
 * constructor wraps an existing future, and wrap reuses an instance that is already of this type
 * instead of adding another layer.
 */
package unnamed;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ForwardingListenableFuture implements ListenableFuture {
    /**
     * Set only by the no-argument constructor and stays null when an existing future is wrapped.
     */
    public CallbackToFutureAdapter.Completer completer;
    public final ListenableFuture delegate;

    public ForwardingListenableFuture() {
        delegate = CallbackToFutureAdapter.getFuture(outerCompleter -> {
            completer = outerCompleter;
            return "ForwardingListenableFuture-delegate (outerCompleter attached)";
        });
    }

    public ForwardingListenableFuture(ListenableFuture delegate) {
        // A null delegate fails here with NullPointerException.
        this.delegate = Objects.requireNonNull(delegate);
    }

    public static ForwardingListenableFuture wrap(ListenableFuture future) {
        // Returns the same instance, so wrapping twice never nests forwarders.
        if (future instanceof ForwardingListenableFuture) {
            return (ForwardingListenableFuture) future;
        }
        return new ForwardingListenableFuture(future);
    }

    @Override
    public final void addListener(Runnable listener, Executor executor) {
        delegate.addListener(listener, executor);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return delegate.cancel(mayInterruptIfRunning);
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return delegate.get();
    }

    @Override
    public final boolean isCancelled() {
        return delegate.isCancelled();
    }

    @Override
    public final boolean isDone() {
        return delegate.isDone();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.get(timeout, unit);
    }
}
