/*
 * Replaces the drawing of Media3's DefaultTimeBar with a bar whose played part is an animated sine
 * wave, followed by a straight buffered segment, a straight unplayed track and a round thumb. The
 * overridden setters pass duration, position and buffered position to the superclass, store them
 * in fields and invalidate. onDraw draws only from these fields and the scrubbing state, without
 * calling super. While not scrubbing and with both position and duration positive, each frame
 * shifts the wave phase and schedules the next frame.
 */
package com.mivotro.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.media3.ui.DefaultTimeBar;

import unnamed.SeekListener;

public class WavyTimeBar extends DefaultTimeBar {

    /**
     * Copies of the values given to the setters; onDraw reads these rather than any state inside
     * DefaultTimeBar.
     */
    public long duration, position, bufferedPosition;
    /**
     * When true, onDraw places the thumb at scrubPosition, enlarges the thumb and stops the
     * animation.
     */
    public boolean scrubbing = false;
    public long scrubPosition;

    public final Paint playedPaint;
    public final Paint unplayedPaint;
    public final Paint bufferedPaint;
    public final Paint thumbPaint;
    public final Path wavePath;

    public float amplitude = 8f;
    /**
     * Radians per pixel, so one wave cycle spans 2π/0.08 ≈ 78.5 px.
     */
    public final float frequency = 0.08f;
    public float phase = 0f;

    public WavyTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0, attrs);
        // Default colors, change as you want
        int playedColor = Color.parseColor("#2196F3");
        int unplayedColor = Color.parseColor("#33FFFFFF");
        int bufferedColor = Color.parseColor("#802196F3");
        int thumbColor = Color.WHITE;

        playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        playedPaint.setColor(playedColor);
        playedPaint.setStyle(Paint.Style.STROKE);
        playedPaint.setStrokeWidth(12f);
        playedPaint.setStrokeCap(Paint.Cap.ROUND);

        unplayedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unplayedPaint.setColor(unplayedColor);
        unplayedPaint.setStyle(Paint.Style.STROKE);
        unplayedPaint.setStrokeWidth(8f);
        unplayedPaint.setStrokeCap(Paint.Cap.ROUND);

        bufferedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bufferedPaint.setColor(bufferedColor);
        bufferedPaint.setStyle(Paint.Style.STROKE);
        bufferedPaint.setStrokeWidth(8f);
        bufferedPaint.setStrokeCap(Paint.Cap.ROUND);

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(thumbColor);
        thumbPaint.setStyle(Paint.Style.FILL);

        wavePath = new Path();

        // Scale the wave amplitude with the screen density
        float density = getResources().getDisplayMetrics().density;
        // For example, density 2.75 gives an 11 px amplitude, replacing the 8f default.
        amplitude = 4f * density;

        addListener(new SeekListener(this));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Use getWidth()/getHeight() and apply padding, NOT static density constants
        int barWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // paddingY is the vertical centre line shared by the lines, the wave and the thumb.
        float paddingY = getHeight() / 2.0f;
        float startX = getPaddingLeft();
        float endX = startX + barWidth;

        // Choose which position to use: drag or actual playback
        long pos = (scrubbing) ? scrubPosition : position;
        long dur = duration;
        // A zero or negative duration puts both ends at startX, so only the unplayed track and the
        // thumb at the start are drawn.
        float fraction = dur > 0 ? (float) pos / dur : 0f;
        float bufferedFraction = dur > 0 ? (float) bufferedPosition / dur : 0f;

        // End points for drawing
        float playedEndX = startX + barWidth * fraction;
        float bufferedEndX = startX + barWidth * bufferedFraction;
        // The unplayed track begins after whichever end lies further right, so it does not overlap
        // the played or buffered part.
        float unplayedStartX = Math.max(playedEndX, bufferedEndX);

        // Draw unplayed (straight base)
        if (unplayedStartX < endX)
            canvas.drawLine(unplayedStartX, paddingY, endX, paddingY, unplayedPaint);

        // Draw buffered (solid blue line)
        if (bufferedEndX > playedEndX)
            canvas.drawLine(playedEndX, paddingY, bufferedEndX, paddingY, bufferedPaint);

        // Draw played (dynamic wave)
        wavePath.reset();
        wavePath.moveTo(startX, paddingY);
        float step = 2f;
        // The wave is sampled every 2 px, so it can stop up to 2 px before playedEndX.
        for (float x = startX; x <= playedEndX; x += step) {
            float y = (float) (Math.sin((x - startX) * frequency + phase) * amplitude) + paddingY;
            wavePath.lineTo(x, y);
        }
        canvas.drawPath(wavePath, playedPaint);

        // Draw thumb ONLY at boundary between played and unplayed
        float thumbRadius = (scrubbing ? 10 : 8) * getResources().getDisplayMetrics().density;
        canvas.drawCircle(playedEndX, paddingY, thumbRadius, thumbPaint);

        // Animate the wave if playing and duration > 0
        if (!scrubbing && position > 0 && duration > 0) {
            // Each frame shifts the wave by about 0.15/0.08 ≈ 1.9 px, and
            // postInvalidateOnAnimation requests the next onDraw, so the animation continues while
            // this condition holds.
            phase -= 0.15f;
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void setBufferedPosition(long bufferedPosition) {
        // Each setter forwards the value to DefaultTimeBar, keeps a copy for onDraw and
        // invalidates the view so it redraws.
        super.setBufferedPosition(bufferedPosition);
        this.bufferedPosition = bufferedPosition;
        invalidate();
    }

    @Override
    public void setDuration(long duration) {
        super.setDuration(duration);
        this.duration = duration;
        invalidate();
    }

    @Override
    public void setPosition(long position) {
        super.setPosition(position);
        this.position = position;
        invalidate();
    }
}
