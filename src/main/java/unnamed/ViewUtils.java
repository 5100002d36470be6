/*
 * Static view helpers: a transition helper created once at class load, a null check on one of two
 * hosts, and a bulk visibility setter.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

public abstract class ViewUtils {
   public static final FrameworkTransition defaultHelper = new FrameworkTransition();
   public static final TransitionBase helper;

   static {
      TransitionBase created = null;
      // Stays null when the optional implementation cannot be instantiated
      try {
         created = (TransitionBase)TransitionImpl.class.getDeclaredConstructor().newInstance();
      } catch (Exception e) {
      }

      helper = created;
   }

   public static void checkEither(DialogHost first, DialogHost second, boolean useSecond) {
      // getClass only throws NullPointerException when the chosen host is null; the other host is
      // never checked.
      if (useSecond) {
         second.getClass();
      } else {
         first.getClass();
      }

   }

   public static void setAllVisibility(ArrayList views, int visibility) {
      // A null list is ignored, and an empty list runs the loop zero times.
      if (views == null) {
         return;
      }

      // Walks from the last view to the first, setting each one to the same visibility.
      for (int index = views.size() - 1; index >= 0; --index) {
         ((View)views.get(index)).setVisibility(visibility);
      }
   }
}
