/*
 * Picks an insets-animation backend once, at construction. API 30 and above wrap a platform
 * animation built from type, interpolator and duration; older levels get the legacy implementation
 * with the same arguments.
 */
package unnamed;

import android.os.Build;
import android.view.animation.Interpolator;

public final class CompatInterpolatorHolder {
   public InsetsAnimationImpl backend;

   public CompatInterpolatorHolder(int type, Interpolator interpolator, long duration) {
      if (Build.VERSION.SDK_INT >= 30) {
         this.backend = new PlatformAnimationWrapper(InsetsAnimationUtils.newAnimation(type, interpolator, duration));
      } else {
         this.backend = new LegacyInsetsAnimation(type, interpolator, duration);
      }
   }
}
