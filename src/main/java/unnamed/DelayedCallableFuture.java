package unnamed;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public final class DelayedCallableFuture implements RunnableScheduledFuture {

    public final AtomicReference state = new AtomicReference<>(null);
    public final long triggerTimeMillis;
    public final Callable callable;
    public final FutureWrapper future;

    public DelayedCallableFuture(Handler handler, long delay, Callable task) {
        triggerTimeMillis = delay;
        callable = task;
        future = CallbackFutures.attachResolver(new LicenseManager(this, handler, callable, 9));
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }


    @Override
    public int compareTo(Object o) {
        return Long.compare(getDelay(TimeUnit.MILLISECONDS), ((Delayed) o).getDelay(TimeUnit.MILLISECONDS));
    }

    @Override
    public Object get() {
        return future.delegate.get();
    }


    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        return future.delegate.get(timeout, unit);
    }


    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(triggerTimeMillis - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }


    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.delegate.isDone();
    }

    @Override
    public boolean isPeriodic() {
        return false;
    }

    @Override
    public void run() {
        Completer completer = (Completer) state.getAndSet(null);
        if (completer != null) {
            try {
                completer.set(callable.call());
            } catch (Exception e) {
                completer.setException(e);
            }
        }
    }
}
