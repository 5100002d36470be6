package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The players' top info bar. The left part shows the typed song code with the title and singer it
 * matches, or else the current song; the right part shows the next queued song and the reserved
 * codes. Each setter takes (code, title, singer); empty strings clear that part.
 */
public final class LyricsBar extends View {
    public static final int COLOR_CODE = Color.parseColor("#FFB300");
    public static final int COLOR_NEXT = Color.parseColor("#00E6EB");

    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint codePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint nextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();

    public String currentCode = "";
    public String currentText = "";
    public String queuedCode = "";
    public String queuedText = "";
    public String inputCode = "";
    public String inputText = "";
    public final ArrayList<String> queue = new ArrayList<>();
    public int queueCount = 0;
    public boolean landscape = true;
    /** Room left free at the right edge, in dp. */
    public float rightPadding = 0f;

    public LyricsBar(Context context) {
        super(context);
        Typeface typeface = TypefaceCache.loadTypeface(context, "title_singer_interlude_text.ttf", true);
        if (typeface == null) {
            typeface = Typeface.DEFAULT_BOLD;
        }
        backgroundPaint.setColor(Color.argb(150, 4, 8, 18));
        codePaint.setColor(COLOR_CODE);
        codePaint.setTypeface(typeface);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(typeface);
        nextPaint.setColor(COLOR_NEXT);
        nextPaint.setTypeface(typeface);
        applyTextSize();
        setVisibility(GONE);
    }

    // "Title - Singer", or whichever of the two is present.
    public static String join(String title, String singer) {
        String t = title != null ? title : "";
        String s = singer != null ? singer : "";
        if (t.isEmpty()) return s;
        if (s.isEmpty()) return t;
        return t + " - " + s;
    }

    public final void applyTextSize() {
        float size = DisplayUtils.spToPx(getContext(), landscape ? 18.0f : 15.0f);
        codePaint.setTextSize(size);
        textPaint.setTextSize(size);
        nextPaint.setTextSize(size * 0.85f);
    }

    /** The song now playing. */
    public void setCurrentSong(String code, String title, String singer) {
        currentCode = code != null ? code : "";
        currentText = join(title, singer);
        invalidate();
    }

    /** The song that plays next, the head of the queue. */
    public void setQueuedSong(String code, String title, String singer) {
        queuedCode = code != null ? code : "";
        queuedText = join(title, singer);
        invalidate();
    }

    /** The song code being typed and the song it matches, if any. */
    public void setInputText(String code, String title, String singer) {
        inputCode = code != null ? code : "";
        inputText = join(title, singer);
        invalidate();
    }

    /** The reserved song codes, in queue order, and how many there are. */
    public void setQueue(List<String> codes, int count) {
        queue.clear();
        if (codes != null) queue.addAll(codes);
        queueCount = count;
        invalidate();
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        applyTextSize();
        invalidate();
    }

    public void setRightPadding(float dp) {
        rightPadding = dp;
        invalidate();
    }

    /** A song code is being typed; the interlude banner stays hidden meanwhile. */
    public boolean isActive() {
        return !inputCode.isEmpty();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - DisplayUtils.dpToPx(getContext(), rightPadding);
        float height = getHeight();
        if (width <= 0 || height <= 0) return;
        float radius = height / 2.0f;
        bounds.set(0, 0, width, height);
        canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);

        float pad = DisplayUtils.dpToPx(getContext(), 12.0f);
        float gap = DisplayUtils.dpToPx(getContext(), 8.0f);
        float baseline = height / 2.0f - (textPaint.descent() + textPaint.ascent()) / 2.0f;

        // Right part: next song and the reserved codes, up to half of the bar.
        String next = "";
        if (!queuedCode.isEmpty()) {
            next = "Next: " + queuedCode + (queuedText.isEmpty() ? "" : " " + queuedText);
        }
        if (queueCount > 0) {
            next = next + (next.isEmpty() ? "" : "   ") + "RSV " + queueCount + ": " + TextUtils.join(" ", queue);
        }
        float right = width - pad;
        if (!next.isEmpty()) {
            CharSequence shown = TextUtils.ellipsize(next, nextPaint, width / 2.0f - pad, TextUtils.TruncateAt.END);
            float w = nextPaint.measureText(shown, 0, shown.length());
            canvas.drawText(shown, 0, shown.length(), right - w, baseline, nextPaint);
            right -= w + gap;
        }

        // Left part: the typed code wins over the current song.
        String code = isActive() ? inputCode : currentCode;
        String text = isActive() ? inputText : currentText;
        float x = pad;
        if (!code.isEmpty()) {
            canvas.drawText(code, x, baseline, codePaint);
            x += codePaint.measureText(code) + gap;
        }
        if (!text.isEmpty() && right > x) {
            CharSequence shown = TextUtils.ellipsize(text, textPaint, right - x, TextUtils.TruncateAt.END);
            canvas.drawText(shown, 0, shown.length(), x, baseline, textPaint);
        }
    }
}
