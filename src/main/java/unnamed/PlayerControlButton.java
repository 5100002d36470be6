/*
 * Paints a rounded translucent panel whose colour depends on the label and pressed state, a faint
 * outline and, while focused, the ring. It then draws a vector shape for eight keyword labels, or
 * the label as centred text. onTouchEvent keeps the pressed look itself and clicks only on
 * release.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Objects;

/**
 * A control button that draws its label either as an icon or as text.
 * Draws a white glowing border around it when focused.
 */
public final class PlayerControlButton extends AppCompatTextView {

    public static final int DEFAULT_STATE = 0;

    public final PlayerControls controller;
    public final int inset;
    /**
     * Shared by the fill, the outline, the icon shapes and the text, so its style and colour are
     * reset before each use.
     */
    public final Paint fillPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * True from a touch down until the matching up or cancel; selects the pressed fill.
     */
    public boolean pressed = false;

    public PlayerControlButton(PlayerControls controller, Context context, int inset) {
        super(context, null);
        this.controller = controller;
        this.inset = inset;
        setFocusable(true);
        // Focus can come from key navigation but not from touches.
        setFocusableInTouchMode(false);
        setOnFocusChangeListener(new FocusDispatcher(12, this));
        ringPaint.setColor(0xFFFFFFFF); // solid white
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(),   2.5f));
        ringPaint.setShadowLayer(DisplayUtils.dpToPx(getContext(),         8f), 0, 0, 0xFFFFFFFF);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        final float w = getWidth();
        final float h = getHeight();
        final float r = DisplayUtils.dpToPx(getContext(), 10);
        final String icon = getText().toString();
        // Pressed overrides the label colours: "REC" fills red at alpha 160, or a deeper red at
        // alpha 240 while pressed; "R" fills green, and other labels dark blue.
        final int fillColor =
            pressed ? Color.argb(240, 160,   0,   0) :
            Objects.equals(icon, "R") ? Color.argb(160,  27, 94,  32) :
            Objects.equals(icon, "C") || Objects.equals(icon, "REC") ? Color.argb(160, 183, 28,  28) :
            Color.argb(160,  20, 36,  70);

        fillPaint.setColor(fillColor);
        canvas.drawRoundRect(inset, inset, w - inset, h - inset, r, r, fillPaint);
        // The same paint becomes a 1dp translucent white stroke for the outline, so it must return
        // to FILL below, or the icons and text would come out as outlines.
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1));
        fillPaint.setColor(Color.argb(80, 255, 255, 255));
        canvas.drawRoundRect(inset, inset, w - inset, h - inset, r, r, fillPaint);

        if (isFocused()) {
            ringPaint.setColor(0xFFFFFFFF);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2.5f));
            // The ring is drawn with a white shadow layer so that it glows.
            ringPaint.setShadowLayer(DisplayUtils.dpToPx(getContext(), 8f), 0, 0, 0xFFFFFFFF);
            canvas.drawRoundRect(inset, inset, w - inset, h - inset, r, r, ringPaint);
        }

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);

        final PlayerControls controls = controller;


        // Only these exact strings become shapes; any other label, such as "R" or "C", is drawn as
        // text.
        if (Objects.equals(icon, "PLAY") || Objects.equals(icon, "PAUSE") || Objects.equals(icon, "PREV") || Objects.equals(icon, "NEXT") || Objects.equals(icon, "STOP") || Objects.equals(icon, "REC") || Objects.equals(icon, "BGV") || Objects.equals(icon, "RSV")) {
            float iconCx = w / 2f;
            float iconCy = h / 2f;
            // Throws NullPointerException here if no controller was passed in.
            controls.getClass();
            fillPaint.setStyle(Paint.Style.FILL);
            Path path = new Path();
            // The icon size is 32% of the height: with h = 100, s = 32, and the play triangle
            // spans cx − 12.8 to cx + 19.2 and cy ± 16.
            float s = h * 0.40f * 0.8f;
            switch (icon) {
                case "PLAY":
                    path.moveTo(iconCx - 0.4f * s, iconCy - 0.5f * s);
                    path.lineTo(iconCx + 0.6f * s, iconCy);
                    path.lineTo(iconCx - 0.4f * s, iconCy + 0.5f * s);
                    path.close();
                    canvas.drawPath(path, fillPaint);
                    break;
                case "PAUSE":
                    // Two bars 0.25s wide around a 0.2s gap; with s = 32 they cover cx − 11.2 to
                    // cx − 3.2 and cx + 3.2 to cx + 11.2.
                    float barW = s * 0.25f;
                    float gap = s * 0.20f;
                    canvas.drawRect(iconCx - gap/2 - barW, iconCy - 0.5f*s, iconCx - gap/2, iconCy + 0.5f*s, fillPaint);
                    canvas.drawRect(iconCx + gap/2, iconCy - 0.5f*s, iconCx + gap/2 + barW, iconCy + 0.5f*s, fillPaint);
                    break;
                case "PREV":
                    // A 0.15s bar at the left edge plus a left-pointing triangle whose tip is at
                    // cx − 0.1s; NEXT mirrors this.
                    canvas.drawRect(iconCx - 0.5f*s, iconCy - 0.5f*s, iconCx - 0.35f*s, iconCy + 0.5f*s, fillPaint);
                    path.moveTo(iconCx + 0.4f*s, iconCy - 0.5f*s);
                    path.lineTo(iconCx - 0.1f*s, iconCy);
                    path.lineTo(iconCx + 0.4f*s, iconCy + 0.5f*s);
                    path.close();
                    canvas.drawPath(path, fillPaint);
                    break;
                case "NEXT":
                    canvas.drawRect(iconCx + 0.35f*s, iconCy - 0.5f*s, iconCx + 0.5f*s, iconCy + 0.5f*s, fillPaint);
                    path.moveTo(iconCx - 0.4f*s, iconCy - 0.5f*s);
                    path.lineTo(iconCx + 0.1f*s, iconCy);
                    path.lineTo(iconCx - 0.4f*s, iconCy + 0.5f*s);
                    path.close();
                    canvas.drawPath(path, fillPaint);
                    break;
                case "STOP": {
                    float sw = s * 0.8f;
                    canvas.drawRect(iconCx - sw/2, iconCy - sw/2, iconCx + sw/2, iconCy + sw/2, fillPaint);
                    break;
                }
                case "REC":
                    canvas.drawCircle(iconCx, iconCy, s * 0.45f, fillPaint);
                    break;
                case "BGV":
                    // A 0.9s wide rounded body from cy − 0.25s to cy + 0.4s, a narrower piece
                    // above it, and a dark translucent dot inside.
                    float tvHalfW = s * 0.45f;
                    float tvTop = iconCy - s * 0.25f;
                    float tvCorner = s * 0.1f;
                    canvas.drawRoundRect(iconCx - tvHalfW, tvTop, iconCx + tvHalfW, iconCy + s * 0.4f, tvCorner, tvCorner, fillPaint);
                    float standCorner = s * 0.05f;
                    canvas.drawRoundRect(iconCx - s * 0.2f, iconCy - s * 0.42f, iconCx + tvCorner, tvTop, standCorner, standCorner, fillPaint);
                    // Saves the white so that the dot's translucent black does not carry over.
                    int holeColor = fillPaint.getColor();
                    fillPaint.setColor(Color.argb(120, 0, 0, 0));
                    canvas.drawCircle(iconCx, iconCy + s * 0.08f, s * 0.18f, fillPaint);
                    fillPaint.setColor(holeColor);
                    break;
                case "RSV":
                    // Three rounded bars 0.8s wide and 0.12s thick, centred at cy − 0.225s, cy and
                    // cy + 0.225s.
                    float rsvRecW = s * 0.8f;
                    float barThickness = s * 0.12f;
                    float rsvRecSpacing = s * 0.15f;
                    canvas.drawRoundRect(iconCx - rsvRecW/2, iconCy - rsvRecSpacing*1.5f - barThickness/2, iconCx + rsvRecW/2, iconCy - rsvRecSpacing*1.5f + barThickness/2, barThickness/2, barThickness/2, fillPaint);
                    canvas.drawRoundRect(iconCx - rsvRecW/2, iconCy - barThickness/2, iconCx + rsvRecW/2, iconCy + barThickness/2, barThickness/2, barThickness/2, fillPaint);
                    canvas.drawRoundRect(iconCx - rsvRecW/2, iconCy + rsvRecSpacing*1.5f - barThickness/2, iconCx + rsvRecW/2, iconCy + rsvRecSpacing*1.5f + barThickness/2, barThickness/2, barThickness/2, fillPaint);
                    break;
            }
        } else {
            // Shorter labels get larger type: four or more characters use 14sp, exactly three use
            // 18sp, and one, two or none use 22sp.
            float textSize = icon.length() > 3 ? 14f : (icon.length() == 3 ? 18f : 22f);
            fillPaint.setTextSize(DisplayUtils.spToPx(getContext(), textSize));
            fillPaint.setTypeface(DisplayUtils.getTypeface(getContext()));
            fillPaint.setTextAlign(Paint.Align.CENTER);
            float x = w / 2f;
            // Moves the baseline so the glyphs are centred vertically: with ascent −20 and descent
            // 5, y = h/2 + 7.5.
            float y = h / 2f - (fillPaint.descent() + fillPaint.ascent()) / 2f;
            canvas.drawText(icon, x, y, fillPaint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = true;
            invalidate();
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            pressed = false;
            invalidate();
            // Only a release clicks; a cancel just clears the pressed look.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                super.performClick();
            }
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    @Override
    public final boolean performClick() {
        return super.performClick();
    }

}
