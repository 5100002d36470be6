/*
 * Draws a pill-shaped badge holding a phone icon followed by ": " and a count. updateState sets
 * the count and the active flag and tints the icon one color when active and white otherwise. It
 * also removes the pulseTask runnable when the view turns active and posts it when the view turns
 * inactive. Attaching to a window while inactive posts the runnable as well, and detaching removes
 * it. onMeasure sizes the view from fixed dp paddings, the icon size and the measured text, and
 * the view starts hidden.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mivotro.android.R;

public final class PhoneCountView extends View {
    public final BitmapTarget pulseTask;
    public final RectF bounds = new RectF();
    public final Paint backgroundPaint = new Paint(1);
    public final Drawable icon;
    public final Paint textPaint;
    public int value = 0;
    public boolean active = false;
    /**
     * Read by onDraw to decide whether the icon is drawn; it is reset to true when the view turns
     * active, so the icon is not left hidden.
     */
    public boolean iconVisible = true;
    /**
     * The height the background gradient was last built for; -1 forces a build on the first draw.
     */
    public float lastHeight = -1.0f;

    public PhoneCountView(Context context) {
        super(context);
        this.pulseTask = new BitmapTarget(20, this);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_phone);
        this.icon = drawable;
        if (drawable != null) {
            // active is still false at this point, so the icon starts with the white tint.
            if (this.active) {
                drawable.setTint(-11751600);
            } else {
                drawable.setTint(-1);
            }
        }
        // Falls back to the default bold typeface when the font file can't be loaded.
        Typeface loadedTypeface = TypefaceCache.loadTypeface(getContext(), "title_singer_interlude_text.ttf", true);
        Typeface textTypeface = loadedTypeface;
        if (loadedTypeface == null) {
            textTypeface = Typeface.DEFAULT_BOLD;
        }
        Paint paint = new Paint(1);
        this.textPaint = paint;
        paint.setColor(-1);
        this.textPaint.setTypeface(textTypeface);
        this.textPaint.setTextSize(DisplayUtils.spToPx(getContext(), 18.0f));
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        // 8 is View.GONE, so the badge starts hidden and takes no layout space.
        setVisibility(8);
    }

    public final void updateState(int i, boolean z) {
        boolean wasActive = this.active;
        this.active = z;
        this.value = i;
        Drawable drawable = this.icon;
        if (drawable != null) {
            if (z) {
                drawable.setTint(-11751600);
            } else {
                drawable.setTint(-1);
            }
        }
        BitmapTarget bitmapTarget = this.pulseTask;
        // Only changes of the flag touch the runnable: turning active cancels it and shows the
        // icon, and turning inactive starts it. Repeated calls with the same flag only update the
        // value and the tint.
        if (z && !wasActive) {
            removeCallbacks(bitmapTarget);
            this.iconVisible = true;
        } else if (!z && wasActive) {
            post(bitmapTarget);
        }
        invalidate();
    }

    @Override // android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.active) {
            return;
        }
        post(this.pulseTask);
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this.pulseTask);
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        RectF rectF = this.bounds;
        rectF.set(0.0f, 0.0f, width, height);
        Paint paint = this.backgroundPaint;
        float previousHeight = this.lastHeight;
        // Half the height as corner radius gives fully rounded ends.
        float radius = height / 2.0f;
        // The gradient runs from 0 to the current height, so it is rebuilt only when the height
        // changes.
        if (height != previousHeight) {
            paint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, height, -1727789038, -1728053248, Shader.TileMode.CLAMP));
            this.lastHeight = height;
        }
        canvas.drawRoundRect(rectF, radius, radius, paint);
        float padding = DisplayUtils.dpToPx(getContext(), 14.0f);
        float iconSize = DisplayUtils.dpToPx(getContext(), 22.0f);
        float gap = DisplayUtils.dpToPx(getContext(), 6.0f);
        Drawable drawable = this.icon;
        if (drawable != null && this.iconVisible) {
            float iconTop = (height - iconSize) / 2.0f;
            drawable.setBounds((int) padding, (int) iconTop, (int) (padding + iconSize), (int) (iconTop + iconSize));
            this.icon.draw(canvas);
        }
        String str = ": " + this.value;
        Paint paint2 = this.textPaint;
        // The text is centered vertically: radius is half the height, and subtracting half of
        // descent plus ascent (ascent is negative) puts the middle of the text on that line.
        canvas.drawText(str, padding + iconSize + gap, radius - ((paint2.descent() + paint2.ascent()) / 2.0f), paint2);
    }

    @Override // android.view.View
    public final void onMeasure(int i, int i2) {
        float horizontalPadding = DisplayUtils.dpToPx(getContext(), 14.0f);
        float verticalPadding = DisplayUtils.dpToPx(getContext(), 6.0f);
        float iconSize = DisplayUtils.dpToPx(getContext(), 22.0f);
        float gap = DisplayUtils.dpToPx(getContext(), 6.0f);
        String str = ": " + this.value;
        // Width is 2×14dp padding plus the 22dp icon, the 6dp gap and the text width; height is
        // 2×6dp plus the 22dp icon. These use the same dp values as onDraw, and the parent's
        // measure specs are not consulted.
        setMeasuredDimension((int) ((horizontalPadding * 2.0f) + iconSize + gap + this.textPaint.measureText(str)), (int) ((verticalPadding * 2.0f) + iconSize));
    }
}
