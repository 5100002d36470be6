/*
 * Draws a circular button: a translucent dark-blue disc with three white dots stacked vertically.
 * A white ring is added while the view holds focus. It can take focus only by key navigation, not
 * by touch, so the ring marks D-pad or keyboard focus. Focus changes are also reported to a
 * FocusDispatcher.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The player's round menu button in landscape: three dots, with a white ring when focused.
 */
public final class OverlayView extends View {
    public static final int DEFAULT_MODE = 0;

    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OverlayView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(false);
        setClickable(true);
        setOnFocusChangeListener(new FocusDispatcher(6, this));
        fillPaint.setColor(Color.argb(160, 20, 36, 70));
        dotPaint.setColor(Color.WHITE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 2.5f));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting the stroke width keeps the ring inside the view: a 48 px square with a 5 px
        // stroke gives r = 24 - 5 = 19.
        float r = Math.min(getWidth(), getHeight()) / 2f - ringPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, r, fillPaint);
        float dot = r * 0.12f;
        // Dots sit at -0.35r, 0 and +0.35r from the centre with radius 0.12r; for r = 19 that is
        // about 6.65 px apart and 2.28 px across.
        for (int i = -1; i <= 1; i++) {
            canvas.drawCircle(cx, cy + i * r * 0.35f, dot, dotPaint);
        }
        if (isFocused()) {
            canvas.drawCircle(cx, cy, r, ringPaint);
        }
    }
}
