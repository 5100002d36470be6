/*
 * Static interpolation helpers, namely float lerp, a variant clamped to an input range, and a
 * rounding int lerp, plus shared interpolator instances created once when the class loads.
 */
package unnamed;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public abstract class InterpolatorUtils {
    public static float lerp(float f, float f2, float f3) {
        // A fraction of 0 gives f and 1 gives f2; for example, lerp(10, 20, 0.25) = 12.5.
        return ((f2 - f) * f3) + f;
    }

    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static final DecelerateEaseInterpolator fastOutSlowInInterpolator = new DecelerateEaseInterpolator();
    public static final AnticipateInterpolatorX fastOutLinearInInterpolator = new AnticipateInterpolatorX();
    public static final OvershootInterpolatorX linearOutSlowInInterpolator = new OvershootInterpolatorX();
    /**
     * Maps value from [minRange, maxRange] onto [firstValue, secondValue] and clamps outside that
     * range; for example, (0, 100, 10, 20, 15) returns 50.
     */
    public static float interpolateInRange(float firstValue, float secondValue, float minRange, float maxRange, float value) {
        if (value <= minRange) {
            return firstValue;
        }
        if (value >= maxRange) {
            return secondValue;
        }
        // The division cannot hit zero, because when minRange equals maxRange every value is
        // caught by one of the checks above.
        return lerp(firstValue, secondValue, (value - minRange) / (maxRange - minRange));
    }

    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    public static int lerpInt(int i, float f, int i2) {
        // Only the offset is rounded; for example, lerpInt(10, 0.5f, 15) = round(2.5) + 10 = 13.
        return Math.round(f * (i2 - i)) + i;
    }
}
