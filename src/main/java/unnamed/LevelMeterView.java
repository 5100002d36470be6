package unnamed;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import java.util.Locale;

/**
 * LevelMeterView — input level bar in dBFS plus a second bar whose fill fraction is set externally.
 * <p>Redraws itself every frame via {@code postInvalidateOnAnimation()}.
 */
public final class LevelMeterView extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bar = new RectF();
    public final MicCalibrationWizard styles2;

    public int mode = 0; // 0 = hidden, 2 = voice, otherwise level
    public volatile float bar2Level;       // fill fraction of the second bar, clamped to 0..1 when drawn

    public LevelMeterView(MicCalibrationWizard styles, Activity ctx) {
        super(ctx);
        styles2 = styles;
        paint.setTypeface((Typeface) styles.styles.typeface);
    }

    @Override public final void onDraw(Canvas c) {
        // Always schedule next frame; this is a frame-driven view.
        postInvalidateOnAnimation();
        if (mode == 0) return;

        int w = getWidth(), h = getHeight();
        PitchDetector mic = PitchTap.detector;
        // Readings older than 200 ms (200_000_000 ns) count as stale, so the level falls to -96
        // and reads "no signal".
        boolean fresh = (System.nanoTime() - mic.lastUpdateNanos) < 200_000_000L;
        float db = fresh ? mic.dbLevel : -96f;

        // ── Bar 1: signal level ──
        float barH = styles2.styles.dp(10);
        float barY = styles2.styles.dp(18);

        paint.setTextSize(styles2.styles.dp(12));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(0xFFB0C4DE);
        c.drawText(mode == 2 ? "VOICE" : "LEVEL", 0, styles2.styles.dp(12), paint);
        paint.setTextAlign(Paint.Align.RIGHT);

        String dbText;
        // -96 is also the stale fallback, so stale input and input at or below -96 dBFS both show
        // "no signal".
        if (db <= -96f) {
            dbText = "no signal";
        } else {
            dbText = String.format(Locale.US, "%.0f dBFS", db);
        }
        // Prefix the formatted pitch in voice mode when a pitch is detected.
        if (mode == 2 && fresh && !Float.isNaN(mic.medianPitch)) {
            dbText = NoteNames.noteName(mic.medianPitch) + "   " + dbText;
        }
        // Right-aligned at x = w because the alignment was switched to RIGHT after the label.
        c.drawText(dbText, w, styles2.styles.dp(12), paint);

        bar.set(0, barY, w, barY + barH);
        paint.setColor(PitchView.withAlpha(0xFFB0C4DE, 48));
        c.drawRoundRect(bar, barH/2, barH/2, paint);

        // Maps -70..0 dBFS onto 0..1; for example, -35 dBFS gives 0.5. Anything under -70 leaves
        // the bar empty, and anything above 0 fills it.
        float db_norm = Math.max(0f, Math.min(1f, (db + 70f) / 70f));
        bar.set(0, barY, w * db_norm, barY + barH);
        // Green while a fresh pitch is present, cyan otherwise.
        paint.setColor(fresh && !Float.isNaN(mic.medianPitch) ? 0xFF00FF88 : 0xFF00FFFF);
        c.drawRoundRect(bar, barH/2, barH/2, paint);

        // ── Bar 2: externally set level ──
        float bar2Y = barY + barH + styles2.styles.dp(14);
        float barHeight = styles2.styles.dp(6);

        // Background track
        bar.set(0, bar2Y, w, bar2Y + barHeight);
        paint.setColor(PitchView.withAlpha(0xFFB0C4DE, 37));
        c.drawRoundRect(bar, styles2.styles.dp(3), styles2.styles.dp(3), paint);

        // Level fill
        float db2_norm = Math.max(0f, Math.min(1f, bar2Level));
        bar.set(0, bar2Y, w * db2_norm, bar2Y + barHeight);
        paint.setColor(0xFF00FFFF);
        c.drawRoundRect(bar, styles2.styles.dp(3), styles2.styles.dp(3), paint);
    }
}
