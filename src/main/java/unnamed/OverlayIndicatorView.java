/*
 * Draws a rounded status banner for one of nine numbered modes, set through show(). show() stores
 * the mode, value and text and picks a tint colour and icon. It then makes the view visible,
 * schedules a delayed runnable unless playback is paused or a recording is running, and requests a
 * redraw. onDraw reads those same fields to lay out the background, icon, label, a mode-specific
 * meter and a value pill. onSizeChanged rebuilds the background gradient for the current height,
 * which onDraw then paints with.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mivotro.android.R;

public final class OverlayIndicatorView extends View {

    /**
     * Holds 0, the one mode number that show() rejects.
     */
    public static final int NONE;

    static {
        NONE = 0;
    }

    // Modes: 1 key, 2 tempo, 3 melody, 4 BGV, 5 repeat, 6 playback, 7 MPX, 8 vocal, 9 record.
    public int mode = 1; 
    /**
     * Read per mode: a signed step for modes 1 and 2, a count of lit squares for mode 3, and a
     * state or icon selector for modes 6 to 9.
     */
    public int value = 0;
    /**
     * Shown in the value pill only for modes 4 to 8; the other modes print the number instead.
     */
    public String text = "";
    public Drawable icon;

    /**
     * Gets its gradient shader only in onSizeChanged, so it has no shader until the first size is
     * known.
     */
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint valuePillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final RectF backgroundRect = new RectF();
    public final RectF valueRect = new RectF();
    /**
     * show() posts this with a 2500 ms delay after removing any pending copy, so repeated calls
     * restart the delay rather than stacking it.
     */
    public final ActivityRunnable hideRunnable = new ActivityRunnable(11, this);

    public OverlayIndicatorView(Context context) {
        super(context);
        // The label and value text share this face, which is loaded from assets each time a view
        // is constructed.
        Typeface bodyTypeface = Typeface.createFromAsset(getContext().getAssets(), "NotoSans-Medium.ttf");

        labelPaint.setColor(Color.parseColor("#B0C4DE"));
        labelPaint.setTextSize(DisplayUtils.spToPx(getContext(), 18f));
        labelPaint.setTypeface(bodyTypeface);

        // show() overwrites this colour with the mode's tint before any meaningful draw.
        valuePaint.setColor(Color.parseColor("#00FFFF")); 
        valuePaint.setTextSize(DisplayUtils.spToPx(getContext(), 20f));
        valuePaint.setTypeface(bodyTypeface);
        valuePaint.setTextAlign(Paint.Align.CENTER);

        trackPaint.setColor(Color.parseColor("#223344"));

        indicatorPaint.setStyle(Paint.Style.FILL);
        valuePillPaint.setStyle(Paint.Style.FILL);
        // Stays hidden until the first show() call sets it visible.
        setVisibility(GONE);
    }

    public final void show(int itemId, int newValue, String userText) {
        this.mode = itemId;
        this.value = newValue;
        this.text = userText;
        int activeColor = Color.parseColor("#00FFFF");
        // Mode 0 is not a valid mode
        if (itemId == 0) {
            // Mode 0 throws a NullPointerException, but only after the fields above are already
            // overwritten.
            throw null;
        }
        // A mode above 9 or below 0 leaves this at 0, so the previous icon is kept and the tint
        // stays the default cyan.
        int iconResId = 0;

        switch (itemId) {
            case 1:
                activeColor = Color.parseColor("#00E6EB"); 
                iconResId = R.drawable.ic_overlay_key; 
                break;
            case 2: 
                activeColor = Color.parseColor("#00FF88"); 
                iconResId = R.drawable.ic_overlay_tempo; 
                break; 
            case 3:
                activeColor = Color.parseColor("#00FFCC"); 
                iconResId = R.drawable.ic_music_note; 
                break; 
            case 4: 
                activeColor = Color.parseColor("#FF9800"); 
                iconResId = R.drawable.ic_bgv; 
                break; 
            case 5: 
                activeColor = Color.parseColor("#E91E63"); 
                iconResId = R.drawable.ic_repeat; 
                break; 
            case 6: 
                activeColor = Color.WHITE; 
                // A value of 1 shows the play icon; any other value shows pause.
                iconResId = (newValue == 1) ? R.drawable.ic_play : R.drawable.ic_pause; 
                break; 
            case 7: 
                activeColor = Color.parseColor("#FFD600"); 
                // Values 1, 2 and 3 pick distinct speaker icons, and any other value falls back to
                // the both-speakers icon.
                if (newValue == 1) iconResId = R.drawable.ic_speaker_left; 
                else if (newValue == 2) iconResId = R.drawable.ic_speaker_right; 
                else if (newValue == 3) iconResId = R.drawable.ic_speaker_mixed; 
                else iconResId = R.drawable.ic_speaker_both; 
                break; 
            case 8: 
                activeColor = Color.parseColor((newValue == 1) ? "#FF1744" : "#78909C"); 
                iconResId = R.drawable.ic_lips; 
                break; 
            case 9: 
                activeColor = (newValue == 1) ? Color.parseColor("#FF1744") : Color.parseColor("#00FF88"); 
                iconResId = (newValue == 1) ? R.drawable.ic_mic : R.drawable.ic_stop; 
                break; 
        }
        // If no resource was chosen, the icon from the previous call remains and is still drawn.
        if (iconResId != 0) { 
            this.icon = ContextCompat.getDrawable(getContext(), iconResId); 
            if (this.icon != null) {
                this.icon.setTint(activeColor);
            }
        }
        this.indicatorPaint.setColor(activeColor);
        this.valuePaint.setColor(activeColor);
        setVisibility(VISIBLE);
        // Clearing first means a later show(6, 0, …) also cancels a timer started by an earlier
        // call.
        removeCallbacks(this.hideRunnable);
        // Paused playback and an ongoing recording stay visible
        if (!(itemId == 6 && newValue == 0) && !(itemId == 9 && newValue == 1)) {
            postDelayed(this.hideRunnable, 2500);
        }
        invalidate();
    }

    @Override
    public final void onDraw(Canvas c) {
        super.onDraw(c); 
        float w = getWidth(); 
        float h = getHeight(); 
        float padding = DisplayUtils.dpToPx(getContext(), 8f); 
        float iconSize = DisplayUtils.dpToPx(getContext(), 28f); 
        String labelText = "";
        // A result outside 0 to 8 leaves the label empty. The trailing spaces on some labels widen
        // the measured text and thus the compact background.
        switch (ConversionUtils.decrement(this.mode)) {
            case 0: labelText = "KEY"; break; 
            case 1: labelText = "TEMPO"; break; 
            case 2: labelText = "MELODY"; break; 
            case 3: labelText = "BGV"; break; 
            case 4: labelText = "REPEAT"; break; 
            case 5: labelText = (this.value == 1) ? "PLAYING  " : "PAUSED  "; break; 
            case 6: labelText = "MPX"; break; 
            case 7: labelText = "VOCAL"; break; 
            case 8: labelText = (this.value == 1) ? "RECORDING  " : "RECORD SAVED  "; break; 
        }
        float bgLeft = 0;
        float bgWidth = w;
        // Modes 6 and 9 shrink the background to its content and centre it: the width is six
        // paddings plus the icon plus the text, e.g. 48dp + 28dp + text width.
        if (this.mode == 6 || this.mode == 9) { 
            float textWidth = labelPaint.measureText(labelText); 
            bgWidth = padding * 3f + iconSize + textWidth + padding * 3f; 
            bgLeft = (w - bgWidth) / 2f; 
        }
        this.backgroundRect.set(bgLeft, 0, bgLeft + bgWidth, h); 
        // A corner radius of half the height gives fully round ends.
        c.drawRoundRect(backgroundRect, h / 2f, h / 2f, backgroundPaint);
        float currentX = bgLeft + padding * 2f; 
        if (this.mode == 6 || this.mode == 9) currentX = bgLeft + padding * 3f; 
        if (this.icon != null) { 
            float iconY = (h - iconSize) / 2f; 
            this.icon.setBounds((int) currentX, (int) iconY, (int) (currentX + iconSize), (int) (iconY + iconSize)); 
            this.icon.draw(c); 
            currentX += iconSize + padding; 
        }
        // Since ascent is negative, subtracting half of ascent plus descent centres the glyphs
        // vertically on h/2.
        float baseline = h / 2f - (labelPaint.ascent() + labelPaint.descent()) / 2f; 
        c.drawText(labelText, currentX, baseline, labelPaint); 
        currentX += labelPaint.measureText(labelText) + padding * 2f; 
        // The compact modes end here, with no meter and no pill.
        if (this.mode == 6 || this.mode == 9) return ;
        // 100dp is kept free at the right for the value pill, and each meter is centred in what
        // remains.
        float availableSpace = w - currentX - DisplayUtils.dpToPx(getContext(), 100f); 
        if (this.mode == 3) {
            float squareW = DisplayUtils.dpToPx(getContext(), 20f); 
            float squareH = DisplayUtils.dpToPx(getContext(), 16f); 
            float squareGap = DisplayUtils.dpToPx(getContext(), 4f); 
            // Five squares need 5×20dp plus 4×4dp, which is 116dp. The first `value` squares are
            // lit, so a value of 3 lights three, a value of 0 or less lights none and 5 or more
            // lights all.
            float startX = currentX + (availableSpace - (5 * squareW + 4 * squareGap)) / 2f; 
            for (int i = 0; i < 5; i++) { 
                float left = startX + i * (squareW + squareGap); 
                float top = (h - squareH) / 2f; 
                c.drawRoundRect(left, top, left + squareW, top + squareH, 4, 4, (i < this.value) ? indicatorPaint : trackPaint); 
            }
        } else if (this.mode == 1 || this.mode == 2) {
            float stepW = DisplayUtils.dpToPx(getContext(), 6f); 
            float stepH = DisplayUtils.dpToPx(getContext(), 18f); 
            float stepGap = DisplayUtils.dpToPx(getContext(), 4f); 
            // Seventeen steps need 17×6dp plus 16×4dp, which is 166dp, centred the same way.
            float startX = currentX + (availableSpace - (17 * stepW + 16 * stepGap)) / 2f; 
            // Steps run from -8 to 8; a value outside that range highlights no step.
            for (int i = -8; i <= 8; i++) { 
                float left = startX + (i + 8) * (stepW + stepGap); 
                float top = (h - stepH) / 2f; 
                // The selected step is drawn 2px taller at the top and bottom in the full tint.
                if (i == this.value) c.drawRoundRect(left, top - 2f, left + stepW, top + stepH + 2f, 3, 3, indicatorPaint); 
                else if (i == 0) { 
                    c.drawRoundRect(left, top, left + stepW, top + stepH, 3, 3, trackPaint); 
                    // The zero step is drawn as track with a half-transparent tint over it. The
                    // alpha is reset to 255 so that later steps and the selected step are not
                    // faded.
                    indicatorPaint.setAlpha(128); 
                    c.drawRoundRect(left, top, left + stepW, top + stepH, 3, 3, indicatorPaint); 
                    indicatorPaint.setAlpha(255); 
                } else { 
                    c.drawRoundRect(left, top, left + stepW, top + stepH, 3, 3, trackPaint); 
                }
            }
        }
        // Of the modes that reach this line, 4 to 8 show the caller's text; 1, 2 and 3 show the
        // number.
        String valueLabel = (this.mode == 4 || this.mode == 5 || this.mode == 6 || this.mode == 7 || this.mode == 8) ? this.text : String.valueOf(this.value); 
        // A positive step gets a leading plus, so 3 becomes "+3"; negative numbers already carry
        // their minus sign.
        if ((this.mode == 1 || this.mode == 2) && this.value > 0) valueLabel = ConversionUtils.concatTwo("+", valueLabel); 
        if (this.mode == 6 && valueLabel.isEmpty()) return ;
        float textWidth = valuePaint.measureText(valueLabel); 
        float paddingX = DisplayUtils.dpToPx(getContext(), 12f); 
        // The pill is at least 40dp wide; for example, text 20dp wide gives 24dp + 20dp, which is
        // 44dp.
        float pillWidth = Math.max(DisplayUtils.dpToPx(getContext(), 40f), paddingX * 2f + textWidth); 
        float pillHeight = DisplayUtils.dpToPx(getContext(), 28f); 
        // The pill sits two paddings in from the right edge and is centred vertically.
        this.valueRect.set(w - pillWidth - padding * 2f, (h - pillHeight) / 2f, w - padding * 2f, (h + pillHeight) / 2f); 
        valuePillPaint.setColor(872415231); 
        c.drawRoundRect(valueRect, pillHeight / 2f, pillHeight / 2f, valuePillPaint); 
        float centerY = valueRect.centerY() - (valuePaint.ascent() + valuePaint.descent()) / 2f; 
        c.drawText(valueLabel, valueRect.centerX(), centerY, valuePaint);
    }

    // ── Layout ────────────────────────────────────────────────────────────────

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient runs top to bottom over exactly h pixels, which is why it is rebuilt
        // whenever the size changes; CLAMP holds the end colours past the bounds.
        backgroundPaint.setShader(new LinearGradient(0, 0, 0, h, -300279270, -301331958, Shader.TileMode.CLAMP));
    }

}
