/*
 * Looks up three non-public list view methods once, when the class is loaded, and opens them to
 * reflective calls.
 */
package unnamed;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.lang.reflect.Method;

// Hidden list view methods, reached through reflection.
public abstract class ListViewReflection {
   public static final Method positionSelectorMethod;
   /**
    * True only when all three lookups succeeded; when false, any method not yet found stays null.
    */
   public static final boolean reflectionReady;
   public static final Method setNextSelectedPositionIntMethod;
   public static final Method setSelectedPositionIntMethod;

   static {
      Method positionSelector = null;
      Method setSelectedPositionInt = null;
      Method setNextSelectedPositionInt = null;
      boolean ready = false;
      try {
         positionSelector = AbsListView.class.getDeclaredMethod("positionSelector", Integer.TYPE, View.class, Boolean.TYPE, Float.TYPE, Float.TYPE);
         positionSelector.setAccessible(true);
         setSelectedPositionInt = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", Integer.TYPE);
         setSelectedPositionInt.setAccessible(true);
         setNextSelectedPositionInt = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", Integer.TYPE);
         setNextSelectedPositionInt.setAccessible(true);
         ready = true;
      } catch (NoSuchMethodException e) {
         e.printStackTrace();
      }

      // Assigned after the try block because each static final field must receive exactly one
      // value on every path.
      positionSelectorMethod = positionSelector;
      setSelectedPositionIntMethod = setSelectedPositionInt;
      setNextSelectedPositionIntMethod = setNextSelectedPositionInt;
      reflectionReady = ready;
   }
}
