/*
 * Draws one of several animated setup diagrams, chosen by mode, and redraws itself every animation
 * frame. onDraw derives a time t in seconds since construction and a scale s that fits a 320 by
 * 220 design box into the view, then hands both to the helper drawers. Every helper shares the
 * same fill, stroke and text paints, path and rect, so each sets colour, size or path effect
 * before drawing and resets the path before reusing it. onDraw sets the stroke width once per
 * frame, and the helpers rely on that.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.View;

/**
 * Draws an animated instruction diagram for the step selected by {@link #mode}.
 */
public final class PitchGuideView extends View {
    /**
     * Values 0 to 10 pick a diagram in onDraw; any other value draws the check mark.
     */
    public int mode;
    /**
     * Volatile so another thread can toggle it between frames. It only affects the travelling
     * sound in drawDeviceDiagram.
     */
    public volatile boolean animate;
    public final MicCalibrationWizard wizard;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public final Path path = new Path();
    /**
     * Captured at construction; onDraw subtracts it so every animation phase starts at zero when
     * the view is created.
     */
    public final long startTime = SystemClock.uptimeMillis();

    public PitchGuideView(MicCalibrationWizard wizard, Activity activity) {
        super(activity);
        this.wizard = wizard;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // The typeface comes from the wizard's styles and is cast because the field is typed more
        // loosely.
        textPaint.setTypeface((Typeface) wizard.styles.typeface);
        // Centre alignment makes every drawText x value the centre of the text, which the helpers
        // rely on when passing cx or gx.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public final void drawLabel(Canvas c, String text, float cx, float y, float s, int color) {
        // Text height scales with s, so at s = 2 a label is drawn 24 pixels tall.
        textPaint.setTextSize(s * 12f);
        textPaint.setColor(color);
        c.drawText(text, cx, y, textPaint);
    }

    /**
     * Singer with a hint on the left: an arrow up (1) or down (-1), a dashed arc (2) or a soft marking (-2)
     */
    public final void drawPitchHint(Canvas c, float cx, float cy, float s, float t, String caption, int kind) {
        // The icon is drawn before the hint because it leaves strokePaint set to its own colour,
        // which the next setColor overrides.
        drawSingerIcon(c, cx + 20 * s, cy + 10 * s, s, true, t); // context icon (small, right)

        // The hint is centred 95 design units left of the view centre, clear of the icon on the
        // right.
        float gx = cx - 95 * s;

        // Hint shape on the left
        strokePaint.setColor(-10752);

        // Kind 0, as used by mode 2, matches no branch, so only the icon and caption are drawn.
        if (kind == 1 || kind == -1) {
            // Arrow pointing in the direction of kind
            float tipY = cy - s * 40 * kind;
            // Multiplying by kind mirrors the arrow. For kind 1 the tail is at cy + 30s and the
            // tip at cy - 40s. For kind -1 the tail is at cy - 30s and the tip at cy + 40s.
            c.drawLine(gx, cy + 30 * s * kind, gx, tipY, strokePaint);
            // The wings start a little behind the tip, below it for an up arrow and above it for a
            // down arrow.
            float wingY = tipY + 12 * s * kind;
            c.drawLine(gx, tipY, gx - 10 * s, wingY, strokePaint);
            c.drawLine(gx, tipY, gx + 10 * s, wingY, strokePaint);

        } else if (kind == 2) {
            path.reset();
            path.moveTo(gx - 40 * s, cy + 35 * s);
            // The control point sits 90 units above centre, so the arc rises well above its two
            // ends at cy + 35s.
            path.quadTo(gx, cy - 90 * s, gx + 40 * s, cy + 35 * s);

            float dash = 6 * s;
            // The phase repeats every 4 seconds (t * 0.25 wraps at 1) and shifts the dashes by up
            // to 60s, so they appear to crawl along the arc.
            strokePaint.setPathEffect(new DashPathEffect(new float[]{dash, dash}, -(t * 0.25f % 1f) * 60 * s));
            c.drawPath(path, strokePaint);
            // Cleared so that later strokes in this frame and in other helpers are solid.
            strokePaint.setPathEffect(null);

        } else if (kind == -2) {
            // This size only lasts until drawLabel below sets it back to 12s.
            textPaint.setTextSize(11 * s);
            textPaint.setColor(PitchView.withAlpha(-10752, 170));
            c.drawText("p  (soft)", gx, cy, textPaint);
        }

        drawLabel(c, caption, cx, cy + 80 * s, s, -5192482);
    }

    /**
     * Speaker and microphone, with sound travelling between them while animated
     */
    public final void drawDeviceDiagram(
            Canvas c,
            float cx,
            float cy,
            float s,
            float t,
            boolean closeRange,
            String caption
    ) {
        float spx = cx - 80 * s;  // speaker x
        float mx = cx + 85 * s;   // mic x

        // Speaker body
        rect.set(spx - 22 * s, cy - 45 * s, spx + 22 * s, cy + 45 * s);
        fillPaint.setColor(-14535868);
        c.drawRoundRect(rect, 6 * s, 6 * s, fillPaint);
        strokePaint.setColor(-5192482);
        c.drawRoundRect(rect, 6 * s, 6 * s, strokePaint);
        // Speaker cones
        c.drawCircle(spx, cy - 20 * s, 9 * s, strokePaint);
        c.drawCircle(spx, cy + 15 * s, 15 * s, strokePaint);
        // Microphone
        strokePaint.setColor(-16711681);
        rect.set(mx - 12 * s, cy - 40 * s, mx + 12 * s, cy - 2 * s);
        c.drawRoundRect(rect, 12 * s, 12 * s, strokePaint);
        c.drawLine(mx, cy - 2 * s, mx, cy + 28 * s, strokePaint);

        if (animate) {
            if (closeRange) {
                float p = (t / 0.6f) % 1f;  // one pulse crosses every 0.6 s
                fillPaint.setColor(PitchView.withAlpha(-10752, (int) (255 * (1f - p * 0.5f))));
                // The dot travels from 30 units right of the speaker to 30 units left of the mic.
                // mx - spx is 165s, so the span is 105s. Its alpha value goes from 255 at p = 0 to
                // about 128 at p = 1.
                c.drawCircle(spx + 30 * s + p * (mx - spx - 60 * s), cy - 12 * s, 6 * s, fillPaint);
            } else {
                // Travelling sound wave
                for (int i = 0; i < 3; i++) {
                    // Three waves a third of a cycle apart. Each takes about 1.43 s (1 / 0.7) to
                    // cross, with alpha going from 220 to 88.
                    float p = (i / 3f + t * 0.7f) % 1f;
                    float x = spx + 30 * s + p * (mx - spx - 60 * s);
                    strokePaint.setColor(PitchView.withAlpha(-10752, (int) (220 * (1f - p * 0.6f))));
                    path.reset();
                    path.moveTo(x, cy - 30 * s);
                    // Two quadratic segments bow right then left, making an S-shaped wave 60 units
                    // tall centred on cy.
                    path.quadTo(x + 10 * s, cy - 15 * s, x, cy);
                    path.quadTo(x - 10 * s, cy + 15 * s, x, cy + 30 * s);
                    c.drawPath(path, strokePaint);
                }
            }
        }

        // The bracket and fixed label replace the caption in this case, which is why mode 4 can
        // pass null.
        if (closeRange) {
            // Show the delay being measured
            strokePaint.setColor(PitchView.withAlpha(-10752, 204));
            float y = cy + 55 * s;
            c.drawLine(spx, y, mx, y, strokePaint);
            c.drawLine(spx, y - 6 * s, spx, y + 6 * s, strokePaint);
            c.drawLine(mx, y - 6 * s, mx, y + 6 * s, strokePaint);

            drawLabel(c, "delay = speaker \u2192 microphone", cx, y + 20 * s, s, -10752);
        } else {
            drawLabel(c, caption, cx, cy + 75 * s, s, -10752);
        }
    }

    /**
     * Person silhouette holding a microphone, with rising notes while singing
     */
    public final void drawSingerIcon(Canvas c, float cx, float cy, float s, boolean singing, float t) {
        // Resets strokePaint to its own colours, so callers must set the colour again after this
        // returns.
        strokePaint.setColor(-1);
        c.drawCircle(cx, cy - 38 * s, 13 * s, strokePaint);    // head

        path.reset();                 // shoulders
        path.moveTo(cx - 24 * s, cy + 40 * s);
        path.quadTo(cx - 22 * s, cy - 18 * s, cx, cy - 20 * s);
        path.quadTo(cx + 22 * s, cy - 18 * s, cx + 24 * s, cy + 40 * s);
        c.drawPath(path, strokePaint);

        c.drawLine(cx - 12 * s, cy - 2 * s, cx - 26 * s, cy - 22 * s, strokePaint);  // arms
        strokePaint.setColor(-16711681);
        c.drawLine(cx - 26 * s, cy - 22 * s, cx - 22 * s, cy - 36 * s, strokePaint);

        fillPaint.setColor(-16711681);                        // mic held out front
        c.drawCircle(cx - 21 * s, cy - 39 * s, 5 * s, fillPaint);
        if (singing) {
            // Mouth
            fillPaint.setColor(-1);
            // A new RectF is allocated on each call, unlike the shared rect used elsewhere.
            c.drawOval(new RectF(cx - 6 * s, cy - 36 * s, cx - 1 * s, cy - 31 * s), fillPaint);

            // Rising note glyphs
            for (int i = 0; i < 3; i++) {
                // Each note takes 1.25 s (1 / 0.8) to drift 30 units left and 25 units up from its
                // start, fading from alpha 255 to 0.
                float p = (i / 3f + t * 0.8f) % 1f;
                textPaint.setTextSize(16 * s);
                textPaint.setColor(PitchView.withAlpha(-10752, (int) (255 * (1f - p))));
                c.drawText("\u266a", cx - 40 * s - p * 30 * s, cy - 50 * s - p * 25 * s, textPaint);
            }
        }
    }

    @Override public final void onDraw(Canvas c) {
        // Requesting the next frame at the start of every draw keeps the animation running as long
        // as the view is being drawn.
        postInvalidateOnAnimation();

        float w = getWidth();
        float h = getHeight();
        // Uptime in milliseconds converted to seconds, so 1500 ms gives t = 1.5.
        float t = (SystemClock.uptimeMillis() - startTime) / 1000f;
        rect.set(0, 0, w, h);
        fillPaint.setColor(PitchView.withAlpha(-16777216, 64));
        c.drawRoundRect(rect, wizard.styles.dp(12f), wizard.styles.dp(12f), fillPaint);

        // The smaller ratio keeps the whole design inside the view. For example, 640 by 220 gives
        // min(2, 1) = 1.
        float s = Math.min(w / 320f, h / 220f);
        float cx = w / 2f;
        float cy = h / 2f;

        // Set every frame so that the 6s width used by the check mark does not carry into the next
        // frame's other diagrams.
        strokePaint.setStrokeWidth(2.5f * s);

        switch (mode) {
            case 0:
                // Screen on a stand
                rect.set(cx - 75 * s - 55 * s, cy - 10 * s - 40 * s, cx - 75 * s + 55 * s, cy - 10 * s + 30 * s);
                fillPaint.setColor(-14535868);
                c.drawRoundRect(rect, 6 * s, 6 * s, fillPaint);
                strokePaint.setColor(-5192482);
                c.drawRoundRect(rect, 6 * s, 6 * s, strokePaint);
                strokePaint.setColor(PitchView.withAlpha(-16711681, 170));
                c.drawLine(cx - 75 * s - 35 * s, cy - 10 * s - 10 * s, cx - 75 * s + 35 * s, cy - 10 * s - 10 * s, strokePaint);
                c.drawLine(cx - 75 * s - 25 * s, cy - 10 * s + 5 * s, cx - 75 * s + 25 * s, cy - 10 * s + 5 * s, strokePaint);
                strokePaint.setColor(-5192482);
                c.drawLine(cx - 75 * s - 15 * s, cy - 10 * s + 38 * s, cx - 75 * s + 15 * s, cy - 10 * s + 38 * s, strokePaint);
                c.drawLine(cx - 75 * s, cy - 10 * s + 30 * s, cx - 75 * s, cy - 10 * s + 38 * s, strokePaint);
                // Singer
                drawSingerIcon(c, cx + 85 * s, cy + 5 * s, s, false, t);
                strokePaint.setColor(-10752);
                // The dash phase falls by 20 units per second, moving the dashes along the line
                // between the screen and the singer.
                strokePaint.setPathEffect(new DashPathEffect(new float[]{6 * s, 6 * s}, -t * 20 * s));
                c.drawLine(cx - 15 * s, cy - 28 * s, cx + 55 * s, cy - 28 * s, strokePaint);
                strokePaint.setPathEffect(null);
                drawLabel(c, "30 \u2013 50 cm", cx + 20 * s, cy - 38 * s, s, -10752);
                drawLabel(c, "Song paused  \u2022  Mic on  \u2022  Quiet room", cx, cy + 80 * s, s, -5192482);
                break;
            case 1:
                // Microphone
                strokePaint.setColor(-16711681);
                rect.set(cx - 16 * s, cy - 55 * s, cx + 16 * s, cy - 5 * s);
                c.drawRoundRect(rect, 16 * s, 16 * s, strokePaint);
                c.drawLine(cx, cy - 5 * s, cx, cy + 30 * s, strokePaint);
                c.drawLine(cx - 18 * s, cy + 30 * s, cx + 18 * s, cy + 30 * s, strokePaint);
                // Expanding rings
                for (int i = 0; i < 3; i++) {
                    // Three rings a third of a cycle apart. Each grows from radius 35s to 85s over
                    // 2 s (1 / 0.5) while its alpha value drops from 120 to 0.
                    float p = (i / 3f + t * .5f) % 1f;
                    strokePaint.setColor(PitchView.withAlpha(-5192482, (int) (120 * (1f - p))));
                    c.drawCircle(cx, cy - 30 * s, s * (35 + 50 * p), strokePaint);
                }
                drawLabel(c, "shh\u2026 2 seconds", cx, cy + 62 * s, s, -5192482);
                break;
            case 2:
                drawPitchHint(c, cx, cy, s, t, "Hold \"ahh\" on one note", 0);
                break;
            case 3:
                drawDeviceDiagram(c, cx, cy, s, t, false, "soft low hum, A3 (220 Hz)");
                break;
            case 4:
                drawDeviceDiagram(c, cx, cy, s, t, true, null);
                break;
            case 5:
                drawDeviceDiagram(c, cx, cy, s, t, false, "7 soft tones, A2 (110 Hz) to A5 (880 Hz)");
                break;
            case 6:
                drawPitchHint(c, cx, cy, s, t, "Your lowest comfortable note", -1);
                break;
            case 7:
                drawPitchHint(c, cx, cy, s, t, "Your highest comfortable note", 1);
                break;
            case 8:
                drawPitchHint(c, cx, cy, s, t, "Slide low \u2192 high \u2192 low", 2);
                break;
            case 9:
                drawPitchHint(c, cx, cy, s, t, "A low note, softly", -2);
                break;
            case 10:
                drawPitchHint(c, cx, cy, s, t, "Sing anything, low to high", 2);
                break;
            default: {
                // Pulsing check mark
                float pulse = 1f + 0.04f * (float) Math.sin(t * 3f);
                fillPaint.setColor(PitchView.withAlpha(-16711800, 51));
                c.drawCircle(cx, cy - 10 * s, 55 * s * pulse, fillPaint);
                strokePaint.setColor(-16711800);
                // This widens the stroke only for the rest of this frame; onDraw sets it back on
                // the next.
                strokePaint.setStrokeWidth(6 * s);
                path.reset();
                path.moveTo(cx - 25 * s, cy - 10 * s);
                path.lineTo(cx - 6 * s, cy + 10 * s);
                path.lineTo(cx + 28 * s, cy - 30 * s);
                c.drawPath(path, strokePaint);
                drawLabel(c, "Ready to sing", cx, cy + 70 * s, s, -5192482);
                break;
            }
        }
    }
}
