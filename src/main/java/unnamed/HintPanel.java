/*
 * Repaints the whole strip from the owner's state on every draw. It fills the surface colour, then
 * draws a rounded pill with the page and result count, then one rounded box per key hint from left
 * to right. It shows new results or a new selection only when redrawn.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Bottom strip of VoiceSearchView: the page of the selection and the result count in a pill on
 * the left, the key hints right-aligned after it.
 */
public final class HintPanel extends View {
    public static final String[] HINTS = {"◄►▲▼ Navigation", "ENTER Reserve", "F1/Back Exit"};

    public final VoiceSearchView owner;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF box = new RectF();

    public HintPanel(VoiceSearchView owner, Context context) {
        super(context);
        this.owner = owner;
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(owner.typeface);
        boxPaint.setColor(Color.argb(180, 30, 50, 90));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        canvas.drawColor(VoiceSearchView.COLOR_SURFACE);
        textPaint.setTextSize(owner.textSizeXS);
        int total = owner.results.size();
        // Page, not item: index 25 with 10 visible rows is page 3.
        int page = total == 0 ? 1 : 1 + owner.selectedIndex / Math.max(1, owner.visibleRowCount());
        // Totals above 2000 are capped in the text, for example "3 / 2000+".
        String counter = page + " / " + (total > 2000 ? "2000+" : String.valueOf(total));
        float boxBottom = height - 6f;
        // The pill starts at x 12 and adds 16 of padding on each side of the text. A counter 60
        // wide gives a right edge of 104.
        float counterRight = 12f + textPaint.measureText(counter) + 32f;
        box.set(12f, 6f, counterRight, boxBottom);
        // The corner radius is half the box height, so the pill's ends are fully round.
        canvas.drawRoundRect(box, (boxBottom - 6f) / 2f, (boxBottom - 6f) / 2f, boxPaint);
        // Ascent is negative, so subtracting half of descent plus ascent from the centre centres
        // the glyphs vertically in the box.
        float baseline = box.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(counter, box.left + 16f, baseline, textPaint);
        float hintsWidth = 0f;
        // Each hint counts its text plus 30: 20 of box padding and a 10 gap before the next box.
        for (String hint : HINTS) hintsWidth += textPaint.measureText(hint) + 30f;
        // Right-aligned, but never over the counter.
        float x = Math.max(width - hintsWidth - 12f, counterRight + 20f);
        for (String hint : HINTS) {
            float w = textPaint.measureText(hint) + 20f;
            box.set(x, 6f, x + w, boxBottom);
            canvas.drawRoundRect(box, 8f, 8f, boxPaint);
            canvas.drawText(hint, x + 10f, baseline, textPaint);
            x += w + 10f;
        }
    }
}
