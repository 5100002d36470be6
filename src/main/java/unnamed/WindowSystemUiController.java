/*
 * Applies hide and sticky-immersive requests to a window by setting or clearing bits in its decor
 * view's system UI visibility; hiding the soft input is handed to the callback's host.
 */
package unnamed;

import android.view.View;
import android.view.Window;

public abstract class WindowSystemUiController extends ActivityInitializer {
   public final Window window;
   public final ContentInfoWrapper callback;

   public WindowSystemUiController(Window window, ContentInfoWrapper callback) {
      super(23);
      this.window = window;
      this.callback = callback;
   }

   @Override
   public final void hide(int types) {
      // walk each single-bit type flag
      for (int type = 1; type <= 256; type <<= 1) {
         if ((types & type) != 0) {
            if (type != 1) {
               if (type != 2) {
                  if (type == 8) {
                     ((ActivityInitializer) this.callback.host).hideSoftInput();
                  }
               } else {
                  this.addSystemUiFlags(2);
               }
            } else {
               this.addSystemUiFlags(4);
            }
         }
      }
   }

   @Override
   public final void setStickyImmersive() {
      // Swaps the plain immersive flag (2048) for the sticky one (4096).
      this.clearSystemUiFlags(2048);
      this.addSystemUiFlags(4096);
   }

   public final void addSystemUiFlags(int flags) {
      View decorView = this.window.getDecorView();
      // Or-ing with the current value keeps the flags already set.
      decorView.setSystemUiVisibility(flags | decorView.getSystemUiVisibility());
   }

   public final void clearSystemUiFlags(int flags) {
      View decorView = this.window.getDecorView();
      // Clears only the given bits and keeps the rest.
      decorView.setSystemUiVisibility(~flags & decorView.getSystemUiVisibility());
   }
}
