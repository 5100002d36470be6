/*
 * Wraps platform WindowInsets and exposes gesture and tappable insets as InsetValues. Each kind is
 * converted on first request and cached in its field, where null means not yet converted. inset
 * builds a new holder around the platform's shrunk insets rather than changing this object.
 */
package unnamed;

import android.view.WindowInsets;

public class GestureWindowInsets extends BaseWindowInsets {
   public InsetValues systemGestureInsets = null;
   public InsetValues mandatoryGestureInsets = null;
   public InsetValues tappableInsets = null;

   public GestureWindowInsets(WindowInsetsHolder holder, WindowInsets insets) {
      super(holder, insets);
   }

   @Override
   public InsetValues getMandatorySystemGestureInsets() {
      // Converted once; later calls return the same cached object.
      if (this.mandatoryGestureInsets == null) {
         this.mandatoryGestureInsets = InsetValues.fromPlatform(this.platformInsets.getMandatorySystemGestureInsets());
      }

      return this.mandatoryGestureInsets;
   }

   @Override
   public InsetValues getSystemGestureInsets() {
      if (this.systemGestureInsets == null) {
         this.systemGestureInsets = InsetValues.fromPlatform(this.platformInsets.getSystemGestureInsets());
      }

      return this.systemGestureInsets;
   }

   @Override
   public InsetValues getTappableElementInsets() {
      if (this.tappableInsets == null) {
         this.tappableInsets = InsetValues.fromPlatform(this.platformInsets.getTappableElementInsets());
      }

      return this.tappableInsets;
   }

   @Override
   public WindowInsetsHolder inset(int left, int top, int right, int bottom) {
      return WindowInsetsHolder.wrap(null, this.platformInsets.inset(left, top, right, bottom));
   }

   @Override
   public void setStableInsets(InsetValues insets) {
   }
}
