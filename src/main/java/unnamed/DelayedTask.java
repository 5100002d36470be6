/*
 * Runs one of two delayed jobs picked by kind. Kind 0 is a timeout: if the future is still not
 * done, its completer fails with a TimeoutException naming delayMs and the future is cancelled.
 * Any other kind sends command 26 through the player's CueBuilder with a CommandCallback, then
 * dispatches state event 13 when callback is still the backend's active callback.
 */
package unnamed;

import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

public final class DelayedTask implements Runnable {
   public final int kind;
   public final long delayMs;
   public final Object target;
   public final Object callback;

   public DelayedTask(Object target, Object callback, long delayMs, int kind) {
      this.kind = kind;
      this.target = target;
      this.callback = callback;
      this.delayMs = delayMs;
   }

   @Override
   public final void run() {
      int kind = this.kind;
      long delayMs = this.delayMs;
      Object callback = this.callback;
      Object target = this.target;
      switch (kind) {
         case 0:
            {
               Future future = (ListenableFutureX) target;
               Completer completer = (Completer) callback;
               // A future that already finished is left untouched, so a late timeout has no
               // effect.
               if (!future.isDone()) {
                  completer.setException(new TimeoutException("Cannot complete surfaceList within " + delayMs));
                  // The completer gets its exception first, then the future is cancelled with
                  // interruption allowed.
                  future.cancel(true);
               }
               return;
            }
         default:
            {
               MediaSessionCallback client = (MediaSessionCallback) target;
               PlayerBackend backend = ((PlayerWrapper) client.player).backend;
               CueBuilder cueBuilder = (CueBuilder) backend.backend;
               Task task = cueBuilder.createSource();
               cueBuilder.sendCommand(task, 26, new CommandCallback(task, callback, delayMs));
               // Identity comparison: the event fires only if this task's callback is the one the
               // backend currently holds as active.
               if (backend.activeCallback == callback) {
                  StateEvent event = new StateEvent(13);
                  backend.eventDispatcher.dispatch(26, event);
               }

               return;
            }
      }
   }
}
