/*
 * Static pass-throughs to android.view.Gravity: two place a w-by-h rectangle inside container by
 * gravity and layout direction, writing it to outRect (one adding x and y adjustments), and
 * applyToDisplay adjusts outRect against a display container.
 */
package unnamed;

import android.graphics.Rect;
import android.view.Gravity;

public abstract class GravityUtil {

    public static void applyGravityWithSize(int gravity, int w, int h, Rect container, int xAdj, int yAdj, Rect outRect, int layoutDirection) {
        Gravity.apply(gravity, w, h, container, xAdj, yAdj, outRect, layoutDirection);
    }

    public static void applyGravity(int gravity, int w, int h, Rect container, Rect outRect, int layoutDirection) {
        Gravity.apply(gravity, w, h, container, outRect, layoutDirection);
    }

    public static void applyToDisplay(int gravity, Rect container, Rect outRect, int layoutDirection) {
        Gravity.applyDisplay(gravity, container, outRect, layoutDirection);
    }
}
