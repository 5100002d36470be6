/*
 * Draws the label "Instrumental" inside a centred pill: a rounded rectangle with a vertical
 * gradient and a drop shadow, shown only while showing is true. Sizes are computed in two steps.
 * updateTextSize picks the text size and stroke width from the orientation, then
 * updateMeasurements derives width, height and padding from them. onDraw only positions and
 * paints, and it rebuilds the gradient shader only when the pill's height or top edge moves.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

public final class InterludeView extends View {

    public final Paint textPaint;
    public final Paint strokePaint;
    public final Paint shadowPaint;
    public final RectF bounds;
    public final int[] gradientColors;
    public final float[] gradientPositions;
    public boolean showing;
    public float gradientHeight;
    public float gradientTop;
    public float textWidth;
    public float totalWidth;
    public float textHeight;
    public float padding;
    public float margin;
    public String label;
    // Pixels at the top kept free for the pitch guide panel; the label centres below them.
    public float reserveTop;

    public InterludeView(Context context) {
        super(context);
        showing = false;
        label = "Instrumental";
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bounds = new RectF();
        gradientColors = new int[]{-318502894, -318106584, -318767104};
        gradientPositions = new float[]{0.0F, 0.4F, 1.0F};
        // -1 is a sentinel. The gradient values cannot match a real height and top at the first
        // draw, so the first onDraw builds the shader. A negative totalWidth also keeps onDraw
        // from drawing before any measurement exists.
        gradientHeight = -1.0F;
        gradientTop = -1.0F;
        textWidth = -1.0F;
        totalWidth = -1.0F;
        textHeight = -1.0F;
        padding = -1.0F;
        margin = -1.0F;
        Typeface typeface = TypefaceCache.loadTypeface(this.getContext(), "title_singer_interlude_text.ttf", true);
        if (typeface == null) {
            typeface = Typeface.DEFAULT_BOLD;
        }

        float textSizeSp = DisplayUtils.spToPx(this.getContext(), 22.0F);

        textPaint.setColor(-1);
        textPaint.setTextSize(textSizeSp);
        textPaint.setFakeBoldText(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(typeface);

        strokePaint.setColor(-16777216);
        strokePaint.setTextSize(textSizeSp);
        strokePaint.setFakeBoldText(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(this.getContext(), 2.5F * DisplayUtils.getScale(this.getContext())));
        this.strokePaint.setTypeface(typeface);

        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(DisplayUtils.dpToPx(this.getContext(), 10.0F * DisplayUtils.getScale(this.getContext())), 0.0F, ConversionUtils.dpToPixels(this.getContext(), 5.0F, this.getContext()), -1728053248);

        // This call overwrites the text size and stroke width set above with the orientation-based
        // values and runs the first measurement.
        this.updateTextSize();
    }

    public final void updateMeasurements() {

        Context context = this.getContext();
        this.textWidth = this.textPaint.measureText(this.label);

        boolean isLandscape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        this.margin = DisplayUtils.scaledDp(
                context,
                isLandscape ? 24.0F : 16.0F
        );
        // Example: a text size of 96 px and a margin of 48 px give a textHeight of 96 + 120 = 216.
        this.textHeight = this.textPaint.getTextSize() + this.margin * 2.5F;

        float minWidthDp = isLandscape ? 64.0F : 40.0F;
        float minWidthPx = DisplayUtils.dpToPx(context, minWidthDp * DisplayUtils.getScale(context));
        // Padding is at least half the pill height, which is the corner radius onDraw uses, so the
        // text starts clear of the rounded ends. With textHeight 216 and a 128 px minimum, padding
        // is 128 and totalWidth is textWidth + 256.
        this.padding = Math.max(minWidthPx, this.textHeight / 2.0F);
        this.totalWidth = this.textWidth + this.padding * 2.0F;
    }

    public final void updateTextSize() {

        Context context = this.getContext();
        boolean isLandscape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        float textSizeSp = DisplayUtils.spToPx(
                context,
                isLandscape ? 52.0F : 32.0F
        );
        this.textPaint.setTextSize(textSizeSp);
        this.strokePaint.setTextSize(textSizeSp);
        this.strokePaint.setStrokeWidth(DisplayUtils.dpToPx(context, (isLandscape ? 5.0F : 3.5F) * DisplayUtils.getScale(context)));

        // Measurements depend on the new text size, so they must run after the paints change.
        this.updateMeasurements();
        this.invalidate();
    }

    public final void setReserveTop(float pixels) {
        // Redraws only when the value actually changes.
        if (reserveTop != pixels) {
            reserveTop = pixels;
            invalidate();
        }
    }

    public final void setShowing(boolean bool) {
        // Also runs when the label differs from "Instrumental", which restores it. Measurement is
        // skipped while hidden because onDraw draws nothing then.
        if (showing != bool || !"Instrumental".equals(label)) {
            showing = bool;
            label = "Instrumental";
            if (showing) {
                updateMeasurements();
            }
            invalidate();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation may have changed, and the text size, margin and minimum width all depend
        // on it.
        updateTextSize();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showing && !(totalWidth < 0.0F)) {
            float left = ((float) this.getWidth() - totalWidth) / 2.0F;
            // Centres the pill in the area below reserveTop: a height of 1000, reserveTop of 200
            // and textHeight of 216 give a top of 200 + 292 = 492.
            float top = reserveTop + ((float) this.getHeight() - reserveTop - textHeight) / 2.0F;
            this.bounds.set(left, top, left + totalWidth, top + this.textHeight);
            // Reuses the cached shader while the pill keeps its height and top, so no new
            // LinearGradient is created each frame.
            if (textHeight != gradientHeight || bounds.top != gradientTop) {
                shadowPaint.setShader(new LinearGradient(
                        0.0F,
                        bounds.top,
                        0.0F,
                        bounds.bottom,
                        gradientColors,
                        gradientPositions,
                        Shader.TileMode.CLAMP
                ));
                gradientHeight = textHeight;
                gradientTop = this.bounds.top;
            }

            // A corner radius of half the height turns both ends into half circles.
            canvas.drawRoundRect(bounds, textHeight / 2.0F, textHeight / 2.0F, shadowPaint);
            float textX = left + padding;
            // ascent is negative and descent positive, so subtracting their mean puts the glyphs'
            // vertical middle on the pill's centre line.
            float textY = bounds.centerY() - (textPaint.ascent() + textPaint.descent()) / 2.0F;

            canvas.drawText(label, textX, textY, textPaint);
        }
    }
}
