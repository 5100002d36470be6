/*
 * Holds the paints, path and colors used for a shadow, with its three colors all derived from one
 * base color.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Path;

public final class ShadowPaintSet {
    /**
     * The color arrays start as all zeros and line up in length with the position arrays.
     */
    public static final int[] THREE_COLORS = new int[3];
    public static final float[] THREE_POSITIONS = {0.0f, 0.5f, 1.0f};
    public static final int[] FOUR_COLORS = new int[4];
    public static final float[] FOUR_POSITIONS = {0.0f, 0.0f, 0.5f, 1.0f};
    public final Paint clearPaint;
    public int primaryColor;
    public final Path path = new Path();
    public int secondaryColor;
    public int tertiaryColor;
    public final Paint shadowPaint = new Paint();
    public final Paint fillPaint;
    public final Paint strokePaint;

    public ShadowPaintSet() {
        Paint paint = new Paint();
        this.clearPaint = paint;
        // The shadow starts from opaque black, and clearPaint gets color 0, which is fully
        // transparent.
        deriveColors(-16777216);
        paint.setColor(0);
        this.fillPaint = new Paint(4);
        this.fillPaint.setStyle(Paint.Style.FILL);
        // strokePaint copies fillPaint's flags and FILL style at construction time.
        this.strokePaint = new Paint(this.fillPaint);
    }

    public final void deriveColors(int i) {
        // All three colors come from the same input through ColorUtils.e with different second
        // arguments. Only primaryColor is applied to shadowPaint.
        this.primaryColor = ColorUtils.e(i, 68);
        this.secondaryColor = ColorUtils.e(i, 20);
        this.tertiaryColor = ColorUtils.e(i, 0);
        this.shadowPaint.setColor(this.primaryColor);
    }
}
