/*
 * Executor that runs each task inline on the caller's thread in mode 0 and on a new thread in any
 * other mode; instance is a volatile slot for a shared copy.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class DirectOrThreadExecutor implements Executor {
   public static volatile DirectOrThreadExecutor instance;
   public final int mode;

   public DirectOrThreadExecutor(int n) {
      this.mode = n;
   }

   @Override
   public final void execute(Runnable runnable) {
      switch (this.mode) {
         case 0:
            runnable.run();
            break;
         default:
            // Each task gets its own unpooled thread.
            new Thread(runnable).start();
      }
   }
}
