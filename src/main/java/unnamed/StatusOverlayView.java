/*
 * Draws a rounded status capsule for a player setting: an icon, a label, an optional segment
 * indicator and a value bubble. showStatus stores a 1-based mode, a numeric value and a text,
 * picks a tint color and an icon for that mode, makes the view visible and posts hideTask after
 * 2.5 seconds unless the status is one of two exempt states. onDraw then lays out the capsule from
 * left to right using those fields. onSizeChanged builds the background gradient, so
 * backgroundPaint has no shader until the view has been sized.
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

public final class StatusOverlayView extends View {
    /**
     * showStatus throws for mode 0.
     */
    public static final int MODE_NONE = 0;

    /**
     * Keeps the previous drawable when a mode has no icon, and becomes null if loading the
     * drawable returns null.
     */
    public Drawable icon;

    /**
     * 1-based; the drawing branches compare it against values 1 to 12.
     */
    public int mode = 1;
    public int value = 0;
    /**
     * Shown in the value bubble instead of the number for modes 4 to 8 and 10 to 12.
     */
    public String text = "";
    /**
     * Number of segments for mode 12, and the base of that mode's color ratio.
     */
    public int levelCount = 3;

    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint valueBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final RectF backgroundRect = new RectF();
    public final RectF valueRect = new RectF();

    /**
     * Posted by showStatus and cancelled on every new call, so only the latest status has a
     * pending timer.
     */
    public final BackgroundTask2 hideTask = new BackgroundTask2(15, this);

    public StatusOverlayView(Context context) {
        super(context);

        // Both text paints share this asset font.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "NotoSans-Medium.ttf");

        labelPaint.setColor(Color.parseColor("#B0C4DE"));
        labelPaint.setTextSize(DisplayUtils.spToPx(getContext(), 18));
        labelPaint.setTypeface(typeface);

        valuePaint.setColor(Color.parseColor("#00FFFF"));
        valuePaint.setTextSize(DisplayUtils.spToPx(getContext(), 20));
        valuePaint.setTypeface(typeface);
        valuePaint.setTextAlign(Paint.Align.CENTER);

        trackPaint.setColor(Color.parseColor("#223344"));

        activePaint.setStyle(Paint.Style.FILL);
        valueBackgroundPaint.setStyle(Paint.Style.FILL);

        // Starts hidden; showStatus makes the view visible.
        setVisibility(View.GONE);
    }

    /**
     * The switch works on mode - 1, so mode 1 maps to case 0. Example: showStatus(7, 2, text)
     * takes case 6 and gets the right-speaker icon.
     */
    public void showStatus(int mode, int value, String text) {
        this.mode = mode;
        this.value = value;
        this.text = text;

        int activeColor = Color.parseColor("#00FFFF");
        if (mode == 0) {
            // throw null raises NullPointerException; the fields assigned above keep their new
            // values.
            throw null;
        }
        // Default icon, kept by branches that set only a color, such as case 10 with value 3.
        int iconRes = R.drawable.ic_mic;

        // modes are 1-based
        switch (mode - 1) {
            case 0:
                activeColor = Color.parseColor("#00E6EB");
                iconRes = R.drawable.ic_overlay_key;
                break;
            case 1:
                activeColor = Color.parseColor("#00FF88");
                iconRes = R.drawable.ic_overlay_tempo;
                break;
            case 2:
                activeColor = Color.parseColor("#00FFCC");
                iconRes = R.drawable.ic_music_note;
                break;
            case 3:
                activeColor = Color.parseColor("#FF9800");
                iconRes = R.drawable.ic_bgv;
                break;
            case 4:
                activeColor = Color.parseColor("#E91E63");
                iconRes = R.drawable.ic_repeat;
                break;
            case 5:
                // Value 1 shows the play icon; any other value shows the pause icon.
                iconRes = value == 1 ? R.drawable.ic_play : R.drawable.ic_pause;
                activeColor = Color.WHITE;
                break;
            case 6:
                // Values 1, 2 and 3 pick the left, right and mixed icons; any other value,
                // including 0, picks the both-speakers icon.
                iconRes = value == 1 ? R.drawable.ic_speaker_left : (value == 2 ? R.drawable.ic_speaker_right : (value == 3 ? R.drawable.ic_speaker_mixed : R.drawable.ic_speaker_both));
                activeColor = Color.parseColor("#FFD600");
                break;
            case 7:
                iconRes = R.drawable.ic_lips;
                activeColor = Color.parseColor(value == 1 ? "#FF1744" : "#78909C");
                break;
            case 8:
                iconRes = value == 1 ? R.drawable.ic_mic : R.drawable.ic_stop;
                activeColor = Color.parseColor(value == 1 ? "#FF1744" : "#00FF88");
                break;
            case 9:
                iconRes = R.drawable.ic_pitch_star;
                activeColor = Color.parseColor(value == 1 ? "#B388FF" : "#78909C");
                break;
            case 10:
                if (value == 3) {
                    activeColor = Color.parseColor("#FF4081");
                } else if (value == 2) {
                    iconRes = R.drawable.ic_shuffle;
                    activeColor = Color.parseColor("#E040FB");
                } else {
                    iconRes = R.drawable.ic_trophy;
                    if (value == 1) {
                        activeColor = Color.parseColor("#FFD700");
                    } else {
                        activeColor = Color.parseColor("#78909C");
                    }
                }
                break;
            case 11:
                // Normalises by the last level index. Example: with levelCount 3, value 1 gives
                // 0.5 and the second band, and value 2 gives 1.0 and the last band; with
                // levelCount 1 or less the ratio is 0.
                float ratio = levelCount > 1 ? (float) value / (levelCount - 1) : 0f;

                if (ratio <= 0.25f) {
                    activeColor = Color.parseColor("#00FF88");
                } else if (ratio <= 0.50f) {
                    activeColor = Color.parseColor("#FFD600");
                } else if (ratio <= 0.75f) {
                    activeColor = Color.parseColor("#FF9800");
                } else {
                    activeColor = Color.parseColor("#FF1744");
                }
                iconRes = R.drawable.ic_speed;
                break;
            default:
                // Unknown modes load no icon, so the previous drawable stays in icon.
                iconRes = 0;
                break;
        }

        // ContextCompat.getDrawable can return null, leaving icon null; onDraw then skips the
        // icon.
        if (iconRes != 0) {
            Context context = getContext();
            icon = ContextCompat.getDrawable(context, iconRes);

             if (icon != null) {
                icon.setTint(activeColor);
             }
        }

        // The filled segments and the value text share the chosen color.
        activePaint.setColor(activeColor);
        valuePaint.setColor(activeColor);

        setVisibility(View.VISIBLE);
        // Cancels any pending hideTask so that a quick second call restarts the 2.5-second delay.
        removeCallbacks(hideTask);

        // No hideTask is posted for mode 6 with value 0 or for mode 9 with value 1.
        if (!((mode == 6 && value == 0) || (mode == 9 && value == 1))) {
            postDelayed(hideTask, 2500);
        }

        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // width is reused below as the capsule's right edge.
        float width = getWidth();
        float height = getHeight();
        float padding = DisplayUtils.dpToPx(this.getContext(), 8);
        float iconSize = DisplayUtils.dpToPx(this.getContext(), 28);

        String label;

        switch (MiscUtils.ordinal(mode)) {
            case 0:
                label = "KEY";
                break;
            case 1:
                label = "TEMPO";
                break;
            case 2:
                label = "MELODY";
                break;
            case 3:
                label = "BGV";
                break;
            case 4:
                label = "REPEAT";
                break;
            case 5:
                label = value == 1 ? "PLAYING  " : "PAUSED  ";
                break;
            case 6:
                label = "MPX";
                break;
            case 7:
                label = "VOCAL";
                break;
            case 8:
                label = value == 1 ? "RECORDING  " : "RECORD SAVED  ";
                break;
            case 9:
                label = "PITCH GUIDE";
                break;
            case 10:
                label = "SCORING";
                break;
            case 11:
                label = "DIFFICULTY";
                break;
            default:
                label = "";
                break;
        }

        float startX = 0;

        // Modes 6 and 9 draw a narrow capsule sized to the icon and label and centred
        // horizontally. Example: in a 600 px view, a 200 px capsule gets startX 200 and right edge
        // 400. Other modes fill the whole view.
        if (mode == 6 || mode == 9) {
            float textWidth = labelPaint.measureText(label);
            float capsuleWidth = padding * 3 + iconSize + textWidth + padding * 3;

            startX = (width - capsuleWidth) / 2;
            width = startX + capsuleWidth;
        }

        backgroundRect.set(startX, 0, width, height);
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(backgroundRect, height / 2, height / 2, backgroundPaint);

        // Content starts two paddings in, or three for the narrow capsule.
        float currentX = startX + padding * 2;

        if (mode == 6 || mode == 9) {
            currentX = startX + padding * 3;
        }

        if (icon != null) {
            float iconTop = (height - iconSize) / 2;

            icon.setBounds((int) currentX, (int) iconTop, 
            (int) (currentX + iconSize), (int)(iconTop + iconSize));

            icon.draw(canvas);

            // The label starts one padding after the icon; with no icon it starts at currentX.
            currentX += iconSize + padding;
        }

        // ascent is negative, so subtracting half of descent + ascent centres the text vertically
        // on height / 2.
        float fontMetrics = labelPaint.descent() + labelPaint.ascent();

        canvas.drawText(label, currentX, height / 2 - fontMetrics / 2, labelPaint);

        // The narrow-capsule modes draw only the icon and label.
        if (mode != 6 && mode != 9) {
            float textWidth = labelPaint.measureText(label);
            // contentWidth is the x just past the label plus two paddings; availableSpace also
            // leaves 100 dp at the right end, where the value bubble sits.
            float contentWidth = padding * 2 + textWidth + currentX;
            float availableSpace = width - contentWidth - DisplayUtils.dpToPx(this.getContext(), 100);

            float progressCenterY = height / 2;
            float dotSize;
            float stateValue;
            float gapSize;
            float totalWidth;
            float topPosition;

             // Mode 3 draws five segments with the first value of them filled: 0 fills none, and 5
             // or more fills all.
             if (mode == 3) {
                dotSize = DisplayUtils.dpToPx(this.getContext(), 20);
                stateValue = DisplayUtils.dpToPx(this.getContext(), 16);
                gapSize = DisplayUtils.dpToPx(this.getContext(), 4);
                totalWidth = 5 * dotSize + 4 * gapSize;
                topPosition = contentWidth + (availableSpace - totalWidth) / 2;

                for (int i = 0; i < 5; i ++) {
                    float left = topPosition + i * (dotSize + gapSize);
                    float top = progressCenterY - stateValue / 2;

                    Paint paint = i < value ? activePaint : trackPaint;
                    canvas.drawRoundRect(left, top, left + dotSize, top + stateValue, 4, 4, paint);
                }
             } else if (mode == 12) {
                dotSize = DisplayUtils.dpToPx(this.getContext(), 20);
                stateValue = DisplayUtils.dpToPx(this.getContext(), 16);
                gapSize = DisplayUtils.dpToPx(this.getContext(), 4);
                totalWidth = levelCount * dotSize + (levelCount - 1) * gapSize;
                topPosition = contentWidth + (availableSpace - totalWidth) / 2;

                for (int i = 0; i < levelCount; i ++) {
                    float left = topPosition + i * (dotSize + gapSize);
                    float top = progressCenterY - stateValue / 2;

                    Paint paint = i <= value ? activePaint : trackPaint;
                    canvas.drawRoundRect(left, top, left + dotSize, top + stateValue, 4, 4, paint);
                }
             } else if (mode == 1 || mode == 2) {
                dotSize = DisplayUtils.dpToPx(this.getContext(), 6);
                stateValue = DisplayUtils.dpToPx(this.getContext(), 18);
                gapSize = DisplayUtils.dpToPx(this.getContext(), 4);
                totalWidth = 17 * dotSize + 16 * gapSize;
                topPosition = contentWidth + (availableSpace - totalWidth) / 2;

                for (int i = -8; i <= 8; i ++) {
                    float left = topPosition + (i + 8) * (dotSize + gapSize);
                    float top = progressCenterY - stateValue / 2;

                    if (i == value) {
                        canvas.drawRoundRect(left, top - 2, left + dotSize, 
                        top + stateValue + 2, 3, 3, activePaint);
                    } else if (i == 0) {
                        float right = left + dotSize;
                        float bottom = top + stateValue;

                        canvas.drawRoundRect(left, top, right, bottom, 3, 3, trackPaint);

                        // Alpha goes back to 255 because activePaint is reused for the later ticks
                        // and the next frames.
                        activePaint.setAlpha(128);

                        canvas.drawRoundRect(left, top, right, bottom, 3, 3, activePaint);
                        activePaint.setAlpha(255);
                    } else {               
                        canvas.drawRoundRect(left, top, left + dotSize, 
                        top + stateValue, 3, 3, trackPaint);
                    }
                }
             }

            // The number is shown by default; the modes listed below show the caller's text
            // instead.
            String valueText = String.valueOf(value);

            if (mode == 4 || mode == 5 || mode == 6 || mode == 7 
            || mode == 8 || mode == 10 || mode == 11 || mode == 12) {
                valueText = text;
            }

            // Positive values get an explicit sign, so 3 shows "+3"; zero and negatives are shown
            // unchanged.
            if (mode == 1 || mode == 2) {
                if (value > 0) {
                    valueText = MiscUtils.concat("+", valueText);
                }
            }

            if (!(mode == 6 && valueText.isEmpty())) {
                float valueTextWidth = valuePaint.measureText(valueText);
                float bubblePadding = DisplayUtils.dpToPx(this.getContext(), 12);
                float minBubbleWidth = DisplayUtils.dpToPx(this.getContext(), 40);
                float minTotalWidth = valueTextWidth + bubblePadding * 2;
                // The bubble is at least 40 dp wide, or else the text width plus 12 dp on each
                // side. Example at density 1: 30 px of text gives max(40, 54) = 54.
                float bubbleWidth = Math.max(minBubbleWidth, minTotalWidth);
                float bubbleHeight = DisplayUtils.dpToPx(this.getContext(), 28);

                // Right-aligned two paddings from the capsule's right edge and vertically centred.
                valueRect.set(width - bubbleWidth - padding * 2, 
                height / 2 - bubbleHeight / 2, width - padding * 2, height / 2 + bubbleHeight / 2);

                valueBackgroundPaint.setColor(0x33FFFFFF);
                canvas.drawRoundRect(valueRect, bubbleHeight / 2, bubbleHeight / 2, valueBackgroundPaint);

                fontMetrics = valuePaint.descent() + valuePaint.ascent();

                canvas.drawText(valueText, valueRect.centerX(), 
                valueRect.centerY() - fontMetrics / 2, valuePaint);
            }
        }
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // The gradient spans the new height from top to bottom; rebuilding it here keeps it
        // matched to the current size.
        backgroundPaint.setShader(new LinearGradient(0, 0, 0, height, 0xEE1A1A1A, 0xEE0A0A0A, Shader.TileMode.CLAMP));
    }
}
