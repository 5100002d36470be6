/*
 * Counts started activities and feeds lifecycle events into the registry returned by getLifecycle,
 * through the shared INSTANCE. onStart acts only when the started count leaves zero. The first
 * time, it passes ON_RESUME to the registry. Later times, it removes any pending stopRunnable from
 * the handler.
 */
package unnamed;

import android.os.Handler;

public final class AppForegroundTracker implements LifecycleHost {
   public static final AppForegroundTracker INSTANCE = new AppForegroundTracker();
   public int resumedCount;
   public int startedCount;
   public Handler handler;
   public boolean firstRun = true;
   public boolean pauseSent = true;

   public final androidx.lifecycle.a lifecycleRegistry = new androidx.lifecycle.a(this);
   public final TaskRunnable stopRunnable = new TaskRunnable(20, this);
   public final ActivityStateCallbacks activityCallbacks = new ActivityStateCallbacks(this);

   @Override
   public androidx.lifecycle.a getLifecycle() {
      return this.lifecycleRegistry;
   }

   public final void onStart() {
      // Post-increment yields the old count, so only the 0 to 1 step enters the branch; going from
      // 1 to 2 does nothing.
      int previousCount = this.startedCount++;
      if (previousCount == 0) {
         if (this.firstRun) {
            this.lifecycleRegistry.Y0(LifecycleEvent.ON_RESUME);
            this.firstRun = false;
         } else {
            Handler currentHandler = this.handler;
            FutureUtil.checkNotNull(currentHandler);
            currentHandler.removeCallbacks(this.stopRunnable);
         }
      }
   }
}
