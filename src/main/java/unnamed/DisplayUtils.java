package unnamed;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversions and display helpers shared by the screens.
 */
public class DisplayUtils {

    public static float dpToPixels(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float spToPixels(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float dpToPx(Context context, float dp) {
        return dpToPixels(context, dp);
    }

    public static float spToPx(Context context, float sp) {
        return spToPixels(context, sp);
    }

    /**
     * The user's font scale (1.0 at the default text size), used to grow layouts with the text.
     */
    public static float getScale(Context context) {
        return context.getResources().getConfiguration().fontScale;
    }
}
