/*
 * Exposes a FutureDelegate as a future while holding its CallContext owner only weakly, so the
 * future does not keep the owner alive. Every call forwards to the delegate; cancel also detaches
 * the owner.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class WeakOwnerFuture implements FutureSource {
   public final FutureDelegate delegate = new FutureDelegate(this);
   public final WeakReference ownerRef;

   public WeakOwnerFuture(CallContext owner) {
      this.ownerRef = new WeakReference<>(owner);
   }

   @Override
   public final void addListener(Runnable runnable, Executor executor) {
      this.delegate.addListener(runnable, executor);
   }

   @Override
   public final boolean cancel(boolean mayInterrupt) {
      // The owner is read before cancelling, and if it was collected, only the delegate is
      // cancelled. A successful cancel clears the owner's next method and executor and sets its
      // result future to null.
      CallContext owner = (CallContext)this.ownerRef.get();
      boolean cancelled = this.delegate.cancel(mayInterrupt);
      if (cancelled && owner != null) {
         owner.nextMethod = null;
         owner.pendingExecutor = null;
         owner.resultFuture.set(null);
      }

      return cancelled;
   }

   @Override
   public final Object get() {
      return this.delegate.get();
   }

   @Override
   public final Object get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
      return this.delegate.get(timeout, unit);
   }

   @Override
   public final boolean isCancelled() {
      // Cancelled means the delegate's stored value is a CancelledValue.
      return this.delegate.value instanceof CancelledValue;
   }

   @Override
   public final boolean isDone() {
      return this.delegate.isDone();
   }

   @Override
   public final String toString() {
      return this.delegate.toString();
   }
}
