/*
 * Wraps a Callable as a one-shot RunnableScheduledFuture that is due at a wall-clock time in
 * milliseconds. Its result and cancellation go through a WeakOwnerFuture built from a Link around
 * this object, the handler and the callable. Meanwhile run completes whatever CallContext is
 * waiting in callbackRef.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public final class ScheduledCallableFuture implements RunnableScheduledFuture {
    public final WeakOwnerFuture listenableFuture;
    public final Callable callable;
    /**
     * Holds the CallContext that run completes; it starts empty.
     */
    public final AtomicReference callbackRef = new AtomicReference(null);
    public final long triggerTimeMillis;

    public ScheduledCallableFuture(Handler handler, long triggerTime, Callable callable) {
        this.triggerTimeMillis = triggerTime;
        this.callable = callable;
        this.listenableFuture = ListMerger.create(new Link(this, handler, callable, 8));
    }

    /**
     * Cancelling goes through WeakOwnerFuture so the owner's fields are cleared too, while get and
     * isDone read the delegate directly.
     */
    @Override
    public final boolean cancel(boolean mayInterrupt) {
        return this.listenableFuture.cancel(mayInterrupt);
    }

    /**
     * Orders by remaining delay, so earlier trigger times sort first.
     */
    @Override
    public final int compareTo(Object obj) {
        Delayed delayed = (Delayed) obj;
        return Long.compare(getDelay(TimeUnit.MILLISECONDS), delayed.getDelay(TimeUnit.MILLISECONDS));
    }

    @Override
    public final Object get() {
        return this.listenableFuture.delegate.get();
    }

    /**
     * triggerTimeMillis must be on the System.currentTimeMillis clock; a trigger time already
     * passed gives a negative delay.
     */
    @Override
    public final long getDelay(TimeUnit timeUnit) {
        return timeUnit.convert(this.triggerTimeMillis - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public final boolean isCancelled() {
        return this.listenableFuture.isCancelled();
    }

    @Override
    public final boolean isDone() {
        return this.listenableFuture.delegate.isDone();
    }

    @Override
    public final boolean isPeriodic() {
        return false;
    }

    /**
     * getAndSet(null) hands a stored context to one run only, and with none stored, run does
     * nothing. The callable's result completes that context, and its exception fails it.
     */
    @Override
    public final void run() {
        CallContext callContext = (CallContext) this.callbackRef.getAndSet(null);
        if (callContext != null) {
            try {
                callContext.complete(this.callable.call());
            } catch (Exception e) {
                callContext.fail(e);
            }
        }
    }

    @Override
    public final Object get(long timeout, TimeUnit timeUnit) throws InterruptedException, TimeoutException {
        return this.listenableFuture.delegate.get(timeout, timeUnit);
    }
}
