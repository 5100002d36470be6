/*
 * Adapts page-change events in one of two modes fixed at construction. Mode 0 wraps a
 * CallbackOwner and calls setEnabled(false) on it when the scroll state changes or a page is
 * selected, and ignores scroll progress. Mode 1 holds a list of PageChangeCallback objects and
 * forwards each event to every entry in list order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public final class CallbackDispatcher extends PageChangeCallback {
   /**
    * Holds either the CallbackOwner (mode 0) or a List of PageChangeCallback (mode 1). Each method
    * casts it by mode, so the two fields must stay paired.
    */
   public final Object target;
   public final int mode;

   public CallbackDispatcher(CallbackOwner callbackOwner) {
      this.mode = 0;
      this.target = callbackOwner;
   }

   /**
    * Fan-out mode starts with an empty list of initial capacity 3, reachable through the public
    * target field.
    */
   public CallbackDispatcher() {
      this.mode = 1;
      this.target = new ArrayList(3);
   }

   @Override
   public void onPageScrollStateChanged(int state) {
      switch (this.mode) {
         case 0:
            ((CallbackOwner) this.target).setEnabled(false);
            return;
         // Any mode other than 0 is treated as list mode here, while onPageScrolled forwards only
         // for mode exactly 1.
         default:
            try {
               for (PageChangeCallback callback : (List<PageChangeCallback>) this.target) {
                  callback.onPageScrollStateChanged(state);
               }

               return;
            } catch (ConcurrentModificationException e) {
               // The list iterator throws if the list changes structurally mid-loop, for example
               // when a callback removes itself. The exception is rewrapped so callers get an
               // IllegalStateException.
               throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
            }
      }
   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      switch (this.mode) {
         case 1:
            try {
               for (PageChangeCallback callback : (List<PageChangeCallback>) this.target) {
                  callback.onPageScrolled(position, positionOffset, positionOffsetPixels);
               }

               return;
            } catch (ConcurrentModificationException e) {
               throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
            }
         // Mode 0, and any value other than 1, does nothing for scroll progress.
         default:
      }
   }

   @Override
   public void onPageSelected(int position) {
      switch (this.mode) {
         case 0:
            ((CallbackOwner) this.target).setEnabled(false);
            return;
         default:
            try {
               for (PageChangeCallback callback : (List<PageChangeCallback>) this.target) {
                  callback.onPageSelected(position);
               }

               return;
            } catch (ConcurrentModificationException e) {
               throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
            }
      }
   }
}
