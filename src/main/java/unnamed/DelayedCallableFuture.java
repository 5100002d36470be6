/*
 * Wraps a Callable as a RunnableScheduledFuture whose result is delivered through a future built
 * with CallbackToFutureAdapter. The constructor parks that future's completer in an atomic
 * reference. run claims the completer exactly once, calls the callable and completes the future
 * with its value or exception. The cancel, get and status methods all forward to the inner future.
 * Delay and ordering are computed against the wall clock from the stored trigger time.
 */
package unnamed;

import android.os.Handler;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public final class DelayedCallableFuture implements RunnableScheduledFuture {

    /**
     * Holds the completer from the moment getFuture runs the resolver, which happens inside the
     * constructor, until run takes it and leaves null behind.
     */
    public final AtomicReference state = new AtomicReference<>(null);
    public final long triggerTimeMillis;
    public final Callable callable;
    public final Handler handler;
    public final ListenableFuture future;

    public DelayedCallableFuture(Handler handler, long delay, Callable task) {
        // Stored as an absolute time in epoch milliseconds, because getDelay subtracts the current
        // time from it. For example, 10_000 stored with the clock at 9_400 gives a delay of 600
        // ms.
        triggerTimeMillis = delay;
        callable = task;
        this.handler = handler;
        // Cancelling the future takes this task off the handler (BitmapTarget kind 5).
        future = CallbackToFutureAdapter.getFuture(completer -> {
            completer.addCancellationListener(new BitmapTarget(5, this), MoreExecutors.directExecutor());
            state.set(completer);
            // This string becomes the future's debug tag and shows up in its toString.
            return "HandlerScheduledFuture-" + callable;
        });
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }


    @Override
    public int compareTo(Object o) {
        // Negative when this task is due sooner than o. An o that is not a Delayed throws
        // ClassCastException.
        return Long.compare(getDelay(TimeUnit.MILLISECONDS), ((Delayed) o).getDelay(TimeUnit.MILLISECONDS));
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return future.get();
    }


    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }


    @Override
    public long getDelay(TimeUnit unit) {
        // Turns negative once the trigger time has passed.
        return unit.convert(triggerTimeMillis - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }


    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public boolean isPeriodic() {
        return false;
    }

    @Override
    public void run() {
        // getAndSet(null) claims the completer atomically, so repeated or concurrent runs call the
        // callable at most once.
        CallbackToFutureAdapter.Completer completer = (CallbackToFutureAdapter.Completer) state.getAndSet(null);
        if (completer != null) {
            try {
                completer.set(callable.call());
            } catch (Exception e) {
                // An exception from the callable becomes the future's failure, which get reports
                // as an ExecutionException.
                completer.setException(e);
            }
        }
    }
}
