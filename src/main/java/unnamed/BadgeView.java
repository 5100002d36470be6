package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Round toggle button of PlayerControls: three bars while the panel is closed, a cross while it is
 * open, and a white ring when focused.
 */
public final class BadgeView extends View {
    public static final int DEFAULT_COUNT = 0;

    public final PlayerControls controls;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Sizes are taken from sizeContext, the view is built on context. */
    public BadgeView(PlayerControls controls, Context context, Context sizeContext) {
        super(context);
        this.controls = controls;
        setFocusable(true);
        setFocusableInTouchMode(false);
        setClickable(true);
        setOnFocusChangeListener(new FocusDispatcher(11, this));
        fillPaint.setColor(Color.argb(160, 20, 36, 70));
        iconPaint.setColor(Color.WHITE);
        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
        iconPaint.setStrokeWidth(DisplayUtils.dpToPx(sizeContext, 3f));
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(DisplayUtils.dpToPx(sizeContext, 2.5f));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float cx = w / 2f;
        float cy = h / 2f;
        float r = Math.min(w, h) / 2f - ringPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, r, fillPaint);
        float s = r * 0.45f;
        if (controls.expanded) {
            canvas.drawLine(cx - s, cy - s, cx + s, cy + s, iconPaint);
            canvas.drawLine(cx - s, cy + s, cx + s, cy - s, iconPaint);
        } else {
            for (int i = -1; i <= 1; i++) {
                canvas.drawLine(cx - s, cy + i * s * 0.7f, cx + s, cy + i * s * 0.7f, iconPaint);
            }
        }
        if (isFocused()) {
            canvas.drawCircle(cx, cy, r, ringPaint);
        }
    }
}
