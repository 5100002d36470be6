/*
 * Runs as a task that waits for a source future, passes its value to an async mapper, and keeps
 * the future the mapper returns, recording failures through the inherited completer. cancel passes
 * its interrupt flag through a one-slot queue, which run reads if it finds this future cancelled
 * after the mapper returns. The blocking get methods wait for the source, then for run to finish
 * via the latch, then for any result future, and only then read the delegate.
 */
package unnamed;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.Uninterruptibles;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ChainedFuture extends ForwardingListenableFuture implements Runnable {

    /*
     * Applies 'mapper' to the result of 'sourceFuture' and keeps the future it
     * returns as 'resultFuture'.
     */

    public AsyncFunction mapper;
    public ListenableFuture sourceFuture;
    /**
     * Volatile because cancel and get read it on other threads while run writes it; null until the
     * mapper returns, and set back to null when run cancels it.
     */
    public volatile ListenableFuture resultFuture;

    /**
     * Receives the interrupt flag when this future is cancelled, and is read by
     * {@link #run()} when it finds this future cancelled, so that the flag is
     * passed on to the result future.
     */
    public final LinkedBlockingQueue cancelQueue = new LinkedBlockingQueue<>(1);

    /** Counted down when {@link #run} is complete. */
    public final CountDownLatch doneLatch = new CountDownLatch(1);

    public ChainedFuture(AsyncFunction mapper, ListenableFuture sourceFuture) {
        this.mapper = mapper;
        // A null source fails construction with NullPointerException.
        if (sourceFuture == null) throw new NullPointerException();
        this.sourceFuture = sourceFuture;
    }

    /**
     * Cancels the delegate; if that succeeds, the cancellation is also passed on
     * to the source future and to the result future, where present.
     */
    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Only a call that actually cancels the delegate goes further; a false result, as for a
        // future already completed, touches nothing else.
        boolean cancelled = delegate.cancel(mayInterruptIfRunning);
        if (cancelled) {
            boolean interrupted = false;
            try {
                // An interrupt while putting is remembered and the put retried until it succeeds,
                // then the thread's interrupt status is restored.
                while (true) {
                    try {
                        cancelQueue.put(mayInterruptIfRunning);
                        break;
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
            } finally {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
            // Copied to locals because run may clear these fields at the same time; sourceFuture
            // is null once run has finished.
            ListenableFuture localFuture = sourceFuture;
            if (localFuture != null) {
                localFuture.cancel(mayInterruptIfRunning);
            }
            ListenableFuture localFutureResult = resultFuture;
            if (localFutureResult != null) {
                localFutureResult.cancel(mayInterruptIfRunning);
            }
        }
        return cancelled;
    }

    @Override
    public final Object get() throws InterruptedException, ExecutionException {
        // Waits in pipeline order, and an ExecutionException or CancellationException from the
        // source or result future reaches the caller directly.
        if (!delegate.isDone()) {
            ListenableFuture localFutureWait = sourceFuture;
            if (localFutureWait != null) {
                localFutureWait.get();
            }
            doneLatch.await();
            ListenableFuture localFutureResultWait = resultFuture;
            if (localFutureResultWait != null) {
                localFutureResultWait.get();
            }
        }
        return delegate.get();
    }

    @Override
    public final Object get(long timeout, TimeUnit unit)
        throws InterruptedException, ExecutionException, TimeoutException {
        if (!delegate.isDone()) {
            // All waits share one nanosecond budget: 2 SECONDS becomes 2,000,000,000 ns, and if
            // the source takes 500,000,000 ns the latch gets the remaining 1,500,000,000 ns.
            if (unit != TimeUnit.NANOSECONDS) {
                timeout = TimeUnit.NANOSECONDS.convert(timeout, unit);
                unit = TimeUnit.NANOSECONDS;
            }
            ListenableFuture localFutureWait = sourceFuture;
            if (localFutureWait != null) {
                long start = System.nanoTime();
                localFutureWait.get(timeout, unit);
                long end = System.nanoTime();

                timeout -= Math.max(0, end - start);
            }
            long start = System.nanoTime();
            // A latch still held when the remaining budget runs out, including a budget already at
            // or below zero, ends in TimeoutException.
            if (!doneLatch.await(timeout, unit)) {
                throw new TimeoutException();
            }
            long end = System.nanoTime();
            timeout -= Math.max(0, end - start);

            ListenableFuture localFutureResultWait = resultFuture;
            if (localFutureResultWait != null) {
                localFutureResultWait.get(timeout, unit);
            }
        }
        return delegate.get(timeout, unit);
    }

    @Override
    public final void run() {
        try {
            ListenableFuture localSourceFuture = sourceFuture;
            Object sourceResult;
            try {
                sourceResult = Uninterruptibles.getUninterruptibly(localSourceFuture);
            } catch (CancellationException e) {
                // Cancel this future and return.
                cancel(false);
                return;
            } catch (ExecutionException e) {
                // Set the cause of the exception as this future's exception.
                Throwable cause = e.getCause();
                CallbackToFutureAdapter.Completer localCompleter = completer;
                if (localCompleter != null) {
                    localCompleter.setException(cause);
                }
                return;
            }

            // The future is published before the cancellation check: an earlier cancel shows up in
            // isCancelled below, and a later one finds the field set and cancels it itself.
            final ListenableFuture resultFuture = this.resultFuture = mapper.apply(sourceResult);
            if (delegate.isCancelled()) {
                // This future was cancelled before the result future was set: cancel
                // the result future with the flag queued by cancel().
                boolean mayInterruptIfRunning = (boolean) takeUninterruptibly(cancelQueue);
                resultFuture.cancel(mayInterruptIfRunning);
                // Cleared so later calls to get skip waiting on it.
                this.resultFuture = null;
                return;
            }
            // The direct executor runs the listener on the thread that completes resultFuture, or
            // at once if it is already done.
            resultFuture.addListener(new DispatchRunnable2(this, 2, resultFuture), MoreExecutors.directExecutor());
        } catch (UndeclaredThrowableException e) {
            // Set the cause of the exception as this future's exception.
            Throwable cause = e.getCause();
            // Records the wrapped cause rather than the wrapper.
            CallbackToFutureAdapter.Completer localCompleter = completer;
            if (localCompleter != null) {
                localCompleter.setException(cause);
            }
        } catch (Exception e) {
            // Any other exception, including one from mapper.apply, fails this future when a
            // completer is attached.
            CallbackToFutureAdapter.Completer localCompleter = completer;
            if (localCompleter != null) {
                localCompleter.setException(e);
            }
        } catch (Error e) {
            CallbackToFutureAdapter.Completer localCompleter = completer;
            if (localCompleter != null) {
                localCompleter.setException(e);
            }
        } finally {
            // Release the inputs and signal waiting callers that run() is complete.
            mapper = null;
            sourceFuture = null;
            // Reached on every way out of run, including the early returns, so callers blocked in
            // get are released.
            doneLatch.countDown();
        }
    }

    /**
     * Blocks until the queue yields an element, retrying after interrupts and restoring the
     * interrupt status before returning.
     */
    public static Object takeUninterruptibly(LinkedBlockingQueue queue) {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return queue.take();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
