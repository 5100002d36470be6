/*
 * Draws text with a stroked outline and an optional shadow. When a layout exists, onDraw draws
 * every line up to three times in this order: a shadow pass, then an outline, then a fill. It uses
 * its own Paint copied from the view's text paint. updateTypefaceAndShadow sets the typeface and
 * the view's shadow layer from settings. onDraw reads that shadow back through getShadowRadius and
 * the related getters, instead of letting the text paint draw it.
 */
package unnamed;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;

import androidx.appcompat.widget.AppCompatTextView;

public final class OutlinedTextView extends AppCompatTextView {
    /**
     * The blur filter is cached together with the radius it was built for. A blurRadius of -1
     * means no filter has been built yet.
     */
    public BlurMaskFilter blurFilter;
    public final int outlineColor;
    public final float outlineWidth;
    public Typeface customTypeface;
    public int typefaceStyle;
    public final Paint outlinePaint;
    public float blurRadius;

    public OutlinedTextView(Context context) {
        super(context, null);
        // The outline is opaque black and is stroked 8 px wide.
        this.outlineColor = -16777216;
        this.outlineWidth = 8.0f;
        this.customTypeface = null;
        this.typefaceStyle = 0;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.outlinePaint = new Paint(1);
        this.blurRadius = -1.0f;
    }

    public final void drawLines(Canvas canvas, Layout layout, String[] lines, float dx, float dy) {
        for (int i = 0; i < lines.length; i++) {
            // Empty lines are skipped. Each line is placed at its layout left edge and baseline,
            // shifted by dx and dy.
            if (!lines[i].isEmpty()) {
                canvas.drawText(lines[i], dx + layout.getLineLeft(i), dy + ((float) layout.getLineBaseline(i)), this.outlinePaint);
            }
        }
    }

    public final void updateTypefaceAndShadow() {
        Context context = getContext();
        Typeface typeface = this.customTypeface;
        if (typeface == null) {
            // The asset font is used only when no customTypeface is set. If loading it returns
            // null, DEFAULT_BOLD is used instead.
            typeface = TypefaceCache.loadTypeface(context, "title_singer_interlude_text.ttf", true);
        }
        // Style 1..4 is NORMAL, BOLD, ITALIC, BOLD_ITALIC; 0 keeps the face as it is.
        Typeface base = typeface == null ? Typeface.DEFAULT_BOLD : typeface;
        setTypeface(typefaceStyle > 0 && typefaceStyle <= 4 ? Typeface.create(base, typefaceStyle - 1) : base);
        if (LyricSettings.isLyricShowShadow(context)) {
            // The shadow is 4 dp of blur with a 2 dp offset on both axes. A radius and offsets of
            // 0 turn it off.
            float shadowRadius = ConversionUtils.dpToPixels(context, 4.0f, context);
            float shadowOffset = ConversionUtils.dpToPixels(context, 2.0f, context);
            setShadowLayer(shadowRadius, shadowOffset, shadowOffset, -16777216);
        } else {
            setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        }
        // The view is redrawn so the new typeface and shadow show at once.
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (getLayout() == null) {
            // Fallback: draw the text twice, outline first and fill on top
            int defaultColor = getTextColors().getDefaultColor();
            // The view's own paint is switched to stroke mode for the outline pass and then put
            // back, so the second pass fills on top in the original color.
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(this.outlineWidth);
            setTextColor(this.outlineColor);
            super.onDraw(canvas);
            getPaint().setStyle(Paint.Style.FILL);
            getPaint().setStrokeWidth(0.0f);
            setTextColor(defaultColor);
            super.onDraw(canvas);
            return;
        }
        Layout layout = getLayout();
        String[] lines = new String[layout.getLineCount()];
        CharSequence text = layout.getText();
        for (int i = 0; i < lines.length; i++) {
            String line = text.subSequence(layout.getLineStart(i), layout.getLineEnd(i)).toString();
            // The trailing newline is cut so it is not passed to drawText.
            if (line.endsWith("\n")) {
                line = line.substring(0, line.length() - 1);
            }
            lines[i] = line;
        }
        float compoundPaddingLeft = (float) getCompoundPaddingLeft();
        float extendedPaddingTop = (float) getExtendedPaddingTop();
        int defaultColor = getTextColors().getDefaultColor();
        Paint paint = this.outlinePaint;
        // Copying the text paint brings over its size and typeface. Clearing its shadow layer and
        // mask filter stops every pass from drawing the view's shadow again.
        paint.set(getPaint());
        paint.clearShadowLayer();
        paint.setMaskFilter(null);
        paint.setStrokeJoin(Paint.Join.ROUND);
        float shadowRadius = getShadowRadius();
        float shadowDx = getShadowDx();
        float shadowDy = getShadowDy();
        int shadowColor = getShadowColor();
        float strokeWidth = this.outlineWidth;
        // The shadow pass runs only when there is blur or an offset and the shadow color is not
        // fully transparent.
        if ((shadowRadius > 0.0f || shadowDx != 0.0f || shadowDy != 0.0f) && Color.alpha(shadowColor) > 0) {
            paint.setColor(shadowColor);
            // FILL_AND_STROKE at the outline width makes the shadow cover the same area as the
            // outlined text.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(strokeWidth);
            if (shadowRadius > 0.0f) {
                // A new BlurMaskFilter is built only when none exists or the radius has changed.
                if (this.blurFilter == null || this.blurRadius != shadowRadius) {
                    this.blurFilter = new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL);
                    this.blurRadius = shadowRadius;
                }
                paint.setMaskFilter(this.blurFilter);
            }
            drawLines(canvas, layout, lines, compoundPaddingLeft + shadowDx, extendedPaddingTop + shadowDy);
            // The mask filter is cleared so the outline and fill passes are not blurred.
            paint.setMaskFilter(null);
        }
        paint.setColor(this.outlineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        drawLines(canvas, layout, lines, compoundPaddingLeft, extendedPaddingTop);
        // The fill uses the view's default text color and no stroke, so it sits inside the outline
        // drawn before it.
        paint.setColor(defaultColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0.0f);
        drawLines(canvas, layout, lines, compoundPaddingLeft, extendedPaddingTop);
    }
}
