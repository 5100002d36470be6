/*
 * Draws a 32-column, 15-row segmented level meter from byte pairs held in the waveform field,
 * which is fed by an Android Visualizer attached to an audio session. setAudioSessionId replaces
 * any existing Visualizer, asks for the largest capture size and for FFT captures at half the
 * maximum rate, and hands them to a WaveformCaptureListener built with this view.
 * releaseVisualizer stops and frees the Visualizer. Each onDraw draws every segment, dimming those
 * above each column's level.
 */
package com.mivotro.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import unnamed.WaveformCaptureListener;

public class SpectrumView extends View {
    /**
     * Replaced in setAudioSessionId, and disabled, released and nulled in releaseVisualizer.
     */
    public Visualizer visualizer;
    /**
     * Copied to a local at the start of onDraw, so one frame draws from a single array even if the
     * field is reassigned meanwhile.
     */
    public byte[] waveform;
    public final Paint paint = new Paint();

    public SpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
    }

    public final void releaseVisualizer() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final byte[] data = waveform;
        final int width = getWidth();
        final int height = getHeight();
        final int bars = 32;
        final int rows = 15; // For gradient bands: green, yellow, red
        final float barWidth = (float) width / bars;
        final float gap = barWidth * 0.2f;
        final float drawW = barWidth - gap;
        // Each row is drawH tall plus a 2-px gap, so the 15 rows span (height - 30) + 28 = height
        // - 2 px.
        final float drawH = (float) (height - 30) / rows; // reserve some space

        for (int i = 0; i < bars; i++) {
            float scale = 0;
            // The test is the same as 2*i+3 < data.length, which keeps both bytes of pair i+1 in
            // bounds; a short array leaves the upper columns at zero. For example, bytes 64 and 0
            // give 0.5, which lights 7 of the 15 segments (7.5 truncated).
            if (data != null && 2*i+2 < data.length-1) {
                scale = (float) Math.hypot(data[2*i+2], data[2*i+3]) / 128f;
            }

            // Keep at least one segment lit while data exists
            int activeSegments = (int) (scale * rows);
            if (activeSegments < 1 && data != null) activeSegments = 1;

            // With rows * 0.6 = 9 and rows * 0.85 = 12.75, the rows split into 9 green, 4 yellow
            // and 2 red.
            for (int j = 0; j < rows; j++) {
                // Color logic: bottom is green, middle is yellow, top is red
                if (j < rows * 0.6) paint.setColor(0xFF00FF00); // Green
                else if (j < rows * 0.85) paint.setColor(0xFFFFFF00); // Yellow
                else paint.setColor(0xFFFF0000); // Red

                // If this segment should be lit, set alpha high, else low
                if (j >= activeSegments) {
                    // setColor also sets alpha from the opaque color, so the alpha has to be
                    // applied after it; unlit segments stay faintly visible at 40.
                    paint.setAlpha(40);
                } else {
                    paint.setAlpha(255);
                }

                float left = i * barWidth + (gap / 2f);
                // Row 0 sits on the bottom edge, and each higher row moves up by drawH + 2 px.
                float bottom = height - (j * (drawH + 2));
                canvas.drawRect(left, bottom - drawH, left + drawW, bottom, paint);
            }
        }
    }

    public void setAudioSessionId(int audioSessionId) {
        try {
            if (visualizer != null) {
                // The previous visualizer is released before a new one is created for the session.
                visualizer.release();
                visualizer = null;
            }
            visualizer = new Visualizer(audioSessionId);
            // Index 1 of getCaptureSizeRange is the largest capture size.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // Waveform capture is off and FFT capture is on, at half the maximum capture rate.
            visualizer.setDataCaptureListener(new WaveformCaptureListener(this), Visualizer.getMaxCaptureRate() / 2, false, true);
            visualizer.setEnabled(true);
        } catch (Exception e) {
            // Failures are only printed; if the constructor throws, visualizer stays null because
            // it was cleared above.
            e.printStackTrace();
        }
    }
}
