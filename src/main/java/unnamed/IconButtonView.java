/*
 * Draws a keypad button on a rounded background whose colours come from a 1-based accent index:
 * type 0 draws the label, and any other type draws an icon, each with an optional subtitle below.
 * Icons of types 9 to 13 come from drawable resources loaded through DrawableCache and cached on
 * the view, while other types are traced with the shared Path and Paint. onDraw derives positions
 * and sizes from the view height and then calls drawIcon and drawSubtitle. Both of those change
 * the shared Paint, so each drawing step sets the style, colour, typeface or size it relies on.
 * setLabel replaces the text and redraws only when the text differs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.mivotro.android.R;

/**
 * Keypad button that shows either a text label or a drawn icon, optionally with
 * a small subtitle below.
 */
public final class IconButtonView extends View {

    /**
     * label is never null after the constructor or setLabel, which both map null to an empty
     * string; subtitle may be null, which onDraw treats as no subtitle.
     */
    public String label;
    public String subtitle;
    /**
     * 0 means a text button; 1 to 8 and 14 to 17 select a path-drawn icon and 9 to 13 a drawable;
     * any other value draws nothing where the icon would be.
     */
    public int type;

    /** Base size for the label and subtitle text. */
    public final float textScale;

    /**
     * paint and path are reused on every draw instead of being allocated per frame; onDraw resets
     * the style to fill and the colour to white first, so state left by an earlier icon does not
     * carry over.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    public final Typeface typeface;

    // Drawable icons for types 9 to 13.
    public static final int[] ICONS = {
        R.drawable.ic_replay,
        R.drawable.ic_soundpad,
        R.drawable.ic_cheers,
        R.drawable.ic_applause,
        R.drawable.ic_boo,
    };

    /**
     * iconDrawable holds the drawable loaded for the type recorded in iconDrawableType; -1 matches
     * no drawable type, so the first drawable draw always loads.
     */
    public Drawable iconDrawable;
    public int iconDrawableType = -1;

    public IconButtonView(Context context, String label, String subtitle, int iconType,
                          int accent, float textScale) {
        super(context);
        this.label = label == null ? "" : label;
        this.subtitle = subtitle;
        this.type = iconType;
        this.textScale = textScale;
        // Bold variant of the body typeface, shared by the label and the subtitle.
        typeface = Typeface.create(UiUtils.body(context), Typeface.BOLD);

        // The accent is 1-based; 0 means no accent was given.
        if (accent == 0) {
            throw new NullPointerException();
        }
        float radius = 10;
        int face;
        int edge;
        int shadow;
        // accent - 1 selects the colour set: accent 2 gives case 1 and the accent base/dark pair,
        // accent 4 gives the fixed red pair, accent 8 gives the panel colours, while accent 1,
        // negative accents and anything above 8 fall to the default key colours.
        switch (accent - 1) {
            case 1:
                face = KeypadPanel.colorAccentBase; edge = KeypadPanel.colorAccentDark; shadow = 0x55ffffff; break;
            case 2:
                face = KeypadPanel.colorAltBase; edge = KeypadPanel.colorAltDark; shadow = 0x55ffffff; break;
            case 3:
                face = 0xffd65a44; edge = 0xff6f2016; shadow = 0x55ffffff; break;
            case 4:
                face = KeypadPanel.colorTintBase; edge = KeypadPanel.colorTintDark; shadow = 0x55ffffff; break;
            case 5:
                face = KeypadPanel.colorSoundBase; edge = KeypadPanel.colorSoundPressed; shadow = KeypadPanel.colorSoundShadow; break;
            case 6:
                face = KeypadPanel.colorTabBase; edge = KeypadPanel.colorTabPressed; shadow = KeypadPanel.colorTabShadow; break;
            case 7:
                face = KeypadPanel.colorPanelBase; edge = KeypadPanel.colorPanelPressed; shadow = KeypadPanel.colorPanelShadow; break;
            default:
                face = KeypadPanel.colorKeyBase; edge = KeypadPanel.colorKeyPressed; shadow = KeypadPanel.colorKeyShadow; break;
        }
        setBackground(KeypadPanel.createButtonBackground(context, face, edge, shadow, radius));

        // Clickable and focusable, but touch never gives it focus.
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(false);
    }

    /**
     * Draws subtitle centred horizontally, with its vertical middle at centerFraction of the
     * height, in grey that is set back to white afterwards; subtitle must be non-null, which
     * onDraw checks before calling.
     */
    public final void drawSubtitle(Canvas canvas, float width, float height, float centerFraction) {
        Context context = getContext();
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xff9fb0c3);

        float maxTextWidth = width * 0.88f;
        // The size is 0.62 × textScale sp, capped at 10.5 sp; with textScale 20 the product is
        // 12.4, so the cap of 10.5 applies.
        float desired = Math.min(10.5f, 0.62f * textScale);
        paint.setTextSize(UiUtils.spToPx(context, desired));
        float measured = paint.measureText(subtitle);
        // Text wider than 88% of the width is scaled down in proportion: with width 100 and a
        // measured 110, the limit of 88 gives a factor of 0.8; the measured > 0 test keeps the
        // division off zero.
        if (measured > maxTextWidth && measured > 0) {
            paint.setTextSize(paint.getTextSize() * (maxTextWidth / measured));
        }

        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so subtracting half of ascent plus descent puts the middle of the
        // glyphs on the target line: ascent -10 and descent 3 move the baseline down by 3.5.
        float baseline = height * centerFraction - (fm.ascent + fm.descent) / 2;
        TextDrawer.drawText(canvas, subtitle, width / 2f, baseline, paint);
        paint.setColor(0xffffffff);
    }

    /**
     * All coordinates are offsets from the centre in multiples of size, so one size value scales
     * every icon uniformly.
     */
    public final void drawIcon(Canvas canvas, float centerX, float centerY, float size) {
        // Types 9 to 13 use drawable resources; the others are drawn as paths.
        if (type >= 9 && type - 9 < ICONS.length) {
            float iconSize = 1.15f * size;
            // Reloads only when nothing is cached or the type changed; a null result leaves
            // iconDrawable null, so the load is retried on every draw. mutate() keeps changes to
            // this drawable's state from reaching other drawables from the same resource.
            if (iconDrawable == null || iconDrawableType != type) {
                Context context = getContext();
                Drawable source = DrawableCache.getDrawable(context, ICONS[type - 9]);
                iconDrawable = source != null ? source.mutate() : null;
                iconDrawableType = type;
            }
            Drawable drawable = iconDrawable;
            if (drawable != null) {
                // The bounds form a square 2.3 × size wide around the centre, truncated to ints:
                // with size 20 at (50, 50) they run from 27 to 73 on both axes.
                int left = (int) (centerX - iconSize), top = (int) (centerY - iconSize);
                int right = (int) (centerX + iconSize), bottom = (int) (centerY + iconSize);
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(canvas);
            }
            return;
        }
        // The shared path is cleared before each shape; cases 6 and 14 leave the paint in stroke
        // style, which onDraw resets to fill before the next draw.
        path.reset();
        switch (type) {
            case 1: // play
                path.moveTo(centerX - 0.4f * size, centerY - 0.55f * size);
                path.lineTo(centerX + 0.65f * size, centerY);
                path.lineTo(centerX - 0.4f * size, centerY + 0.55f * size);
                path.close();
                canvas.drawPath(path, paint);
                break;
            case 2: // pause
                float bar = 0.3f * size;
                float gap = 0.25f * size;
                canvas.drawRect(centerX - gap / 2 - bar, centerY - 0.55f * size,
                        centerX - gap / 2, centerY + 0.55f * size, paint);
                canvas.drawRect(centerX + gap / 2, centerY - 0.55f * size,
                        centerX + gap / 2 + bar, centerY + 0.55f * size, paint);
                break;
            case 3: // skip back (bar + left-pointing triangle)
                canvas.drawRect(centerX - 0.6f * size, centerY - 0.55f * size,
                        centerX - 0.4f * size, centerY + 0.55f * size, paint);
                path.moveTo(centerX + 0.5f * size, centerY - 0.55f * size);
                path.lineTo(centerX - 0.2f * size, centerY);
                path.lineTo(centerX + 0.5f * size, centerY + 0.55f * size);
                path.close();
                canvas.drawPath(path, paint);
                break;
            case 4: // skip forward (right-pointing triangle + bar)
                canvas.drawRect(centerX + 0.4f * size, centerY - 0.55f * size,
                        centerX + 0.6f * size, centerY + 0.55f * size, paint);
                path.moveTo(centerX - 0.5f * size, centerY - 0.55f * size);
                path.lineTo(centerX + 0.2f * size, centerY);
                path.lineTo(centerX - 0.5f * size, centerY + 0.55f * size);
                path.close();
                canvas.drawPath(path, paint);
                break;
            case 5: // square
                canvas.drawRect(centerX - 0.45f * size, centerY - 0.45f * size,
                        centerX + 0.45f * size, centerY + 0.45f * size, paint);
                break;
            case 6: // cross
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                // The stroke width scales with size but never drops below 2 pixels.
                paint.setStrokeWidth(Math.max(2f, size * 0.22f));
                float l = centerX - 0.45f * size, r = centerX + 0.45f * size;
                float t = centerY - 0.45f * size, b = centerY + 0.45f * size;
                canvas.drawLine(l, t, r, b, paint);
                canvas.drawLine(r, t, l, b, paint);
                break;
            case 7: // camera
                float micWidth = 0.7f * size;
                float micTop = centerY - 0.35f * size;
                float micBottom = centerY + 0.6f * size;
                float radius = 0.15f * size;
                canvas.drawRoundRect(centerX - micWidth, micTop, centerX + micWidth,
                        micBottom, radius, radius, paint);
                float stand = 0.08f * size;
                canvas.drawRoundRect(centerX - 0.3f * size, centerY - 0.6f * size,
                        centerX + radius, micTop, stand, stand, paint);
                // Translucent dark circle over the body; the colour then goes back to white so
                // later shapes are not tinted.
                paint.setColor(0x99000000);
                canvas.drawCircle(centerX, centerY + 0.12f * size, 0.26f * size, paint);
                paint.setColor(0xffffffff);
                break;
            case 8: // red dot
                paint.setColor(0xffe5484d);
                canvas.drawCircle(centerX, centerY, 0.6f * size, paint);
                paint.setColor(0xffffffff);
                break;
            case 14: // search (magnifier)
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth(Math.max(2f, size * 0.2f));
                float reloadRadius = 0.55f * size;
                float arcX = centerX - 0.12f * size, arcY = centerY - 0.12f * size;
                canvas.drawCircle(arcX, arcY, reloadRadius, paint);
                // The handle leaves the circle at 45 degrees, which with y pointing down is toward
                // the lower right, and reaches 0.6 × size past the rim.
                double angle = Math.PI / 4;
                canvas.drawLine((float) (arcX + reloadRadius * Math.cos(angle)),
                        (float) (arcY + reloadRadius * Math.sin(angle)),
                        (float) (arcX + (reloadRadius + 0.6f * size) * Math.cos(angle)),
                        (float) (arcY + (reloadRadius + 0.6f * size) * Math.sin(angle)), paint);
                break;
            case 15:
            case 16: // star / filled star
                float outer = 1.05f * size, inner = 0.42f * outer;
                float starY = centerY + 0.05f * size;
                // Ten vertices alternate between the outer and inner radius every 36 degrees,
                // starting straight up at -90 degrees; inner is 0.42 × outer, and the star sits
                // 0.05 × size below the centre.
                for (int i = 0; i < 10; i++) {
                    double theta = -Math.PI / 2 + i * Math.PI / 5;
                    float rad = i % 2 == 0 ? outer : inner;
                    float fx = centerX + (float) (rad * Math.cos(theta));
                    float fy = starY + (float) (rad * Math.sin(theta));
                    if (i == 0) path.moveTo(fx, fy); else path.lineTo(fx, fy);
                }
                path.close();
                // Type 16 is filled in amber and the colour is reset to white; type 15 is outlined
                // with round joins and the style is set back to fill.
                if (type == 16) {
                    paint.setColor(0xffffc107);
                    canvas.drawPath(path, paint);
                    paint.setColor(0xffffffff);
                } else {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeWidth(Math.max(2f, size * 0.16f));
                    canvas.drawPath(path, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
                break;
            case 17: // microphone
                float mutedWidth = 0.34f * size, mutedTop = centerY - 0.95f * size;
                float mutedBottom = centerY + 0.2f * size;
                canvas.drawRoundRect(centerX - mutedWidth, mutedTop, centerX + mutedWidth,
                        mutedBottom, mutedWidth, mutedWidth, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(Math.max(2f, size * 0.15f));
                // Five joined strokes trace a U-shaped holder around the lower body, followed by a
                // vertical stem and a horizontal base 0.85 × size below the centre.
                float armWidth = 0.62f * size, armY = centerY + 0.4f * size;
                canvas.drawLine(centerX - armWidth, centerY - 0.15f * size,
                        centerX - armWidth, armY - 0.1f * size, paint);
                canvas.drawLine(centerX - armWidth, armY - 0.1f * size,
                        centerX - armWidth + 0.25f * size, armY + 0.1f * size, paint);
                canvas.drawLine(centerX - armWidth + 0.25f * size, armY + 0.1f * size,
                        centerX + armWidth - 0.25f * size, armY + 0.1f * size, paint);
                canvas.drawLine(centerX + armWidth - 0.25f * size, armY + 0.1f * size,
                        centerX + armWidth, armY - 0.1f * size, paint);
                canvas.drawLine(centerX + armWidth, armY - 0.1f * size,
                        centerX + armWidth, centerY - 0.15f * size, paint);
                canvas.drawLine(centerX, armY + 0.1f * size, centerX, centerY + 0.85f * size, paint);
                canvas.drawLine(centerX - 0.35f * size, centerY + 0.85f * size,
                        centerX + 0.35f * size, centerY + 0.85f * size, paint);
                paint.setStyle(Paint.Style.FILL);
                break;
            default:
                break;
        }
    }

    /**
     * Null becomes an empty string, and invalidate runs only on a real change, so repeated
     * identical calls trigger no redraw.
     */
    public final void setLabel(String text) {
        String value = text == null ? "" : text;
        if (!value.equals(label)) {
            label = value;
            invalidate();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);

        // With no subtitle the icon is centred at half height with size 0.30 × height. With a
        // subtitle it moves up to 0.40 × height and shrinks to 0.20 × height, and the subtitle is
        // centred at 0.80 × height: for height 100 the icon is at y 40 with size 20 and the
        // subtitle at 80.
        if (type != 0) {
            // Icon only, centered.
            if (subtitle == null) {
                drawIcon(canvas, width / 2f, height / 2f, height * 0.30f);
                return;
            }
            // Small icon above the subtitle.
            drawIcon(canvas, width / 2f, height * 0.40f, height * 0.20f);
            drawSubtitle(canvas, width, height, 0.80f);
            return;
        }

        // Text button.
        Context context = getContext();
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        // The label starts at 1.12 × textScale sp and is then shrunk to fit 88% of the width, in
        // the same way as the subtitle.
        paint.setTextSize(UiUtils.spToPx(context, 1.12f * textScale));
        float maxTextWidth = width * 0.88f;
        float measured = paint.measureText(label);
        if (measured > maxTextWidth && measured > 0) {
            paint.setTextSize(paint.getTextSize() * (maxTextWidth / measured));
        }
        Paint.FontMetrics fm = paint.getFontMetrics();

        if (subtitle == null) {
            float baseline = height / 2f - (fm.ascent + fm.descent) / 2;
            TextDrawer.drawText(canvas, label, width / 2f, baseline, paint);
        } else {
            // With a subtitle the label's middle moves up to 0.44 of the height and the subtitle
            // sits at 0.78, slightly higher than the 0.80 used under an icon.
            float labelY = height * 0.44f - (fm.ascent + fm.descent) / 2;
            TextDrawer.drawText(canvas, label, width / 2f, labelY, paint);
            drawSubtitle(canvas, width, height, 0.78f);
        }
    }
}
