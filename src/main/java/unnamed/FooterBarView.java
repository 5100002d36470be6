/*
 * Draws a one-line footer bar for one of two host panels, with the layout picked by the
 * constructor that was used. Each draw fills a scrim, draws a rounded counter pill at the left,
 * then draws three key-hint boxes right-aligned after it. The two modes swap the roles of
 * paintText and paintBox, so the same field holds the text style in one mode and the box fill in
 * the other. A single RectF is reused for every box in a draw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;
import android.widget.FrameLayout;

public final class FooterBarView extends View {
    public final Paint paintBackground;
    public final Paint paintText;
    public final Paint paintBox;
    public final RectF boxRect;
    public final FrameLayout host;
    /**
     * Set to 0 by the FocusTarget constructor and 1 by the VoiceSearchPanel one; onDraw casts host
     * according to this value.
     */
    public final int mode;


    /**
     * In this mode paintText carries the white text style and paintBox the translucent box fill.
     */
    public FooterBarView(FocusTarget panel, Context context) {
        super(context);
        this.mode = 0;
        this.paintBackground = new Paint();
        this.host = panel;
        this.paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paintBox = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.boxRect = new RectF();
        this.paintText.setColor(Color.WHITE);
        this.paintText.setTextSize(panel.textSize);
        this.paintText.setTypeface(panel.typeface);
        this.paintText.setTextAlign(Paint.Align.LEFT);
        this.paintBox.setColor(Color.argb(180, 30, 50, 90));
    }



    public FooterBarView(VoiceSearchPanel panel, Context context) {
        super(context);
        this.mode = 1;
        this.paintBackground = new Paint();
        this.host = panel;
        // In this mode paintBox carries the text style and paintText fills the boxes.
        this.paintBox = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.boxRect = new RectF();
        this.paintBox.setColor(Color.WHITE);
        this.paintBox.setTextSize(panel.textSizeCaption);
        this.paintBox.setTypeface(panel.typeface);
        this.paintBox.setTextAlign(Paint.Align.LEFT);
        this.paintText.setColor(Color.argb(180, 30, 50, 90));
    }

    // Draws a counter pill on the left and the key hints right-aligned after it.
    @Override
    public final void onDraw(Canvas canvas) {
        String format;
        int itemNumber;
        String[] strArr;
        float totalTextWidth;
        float currentX;
        switch (mode) {
            case 0:
                int width = getWidth();
                int height = getHeight();
                this.paintBackground.setColor(FocusTarget.SCRIM_COLOR);
                canvas.drawRect(0.0f, 0.0f, width, height, this.paintBackground);
                FocusTarget panel = (FocusTarget) this.host;
                format = "Total: " + panel.items.size();
                // For height 60 the pill spans y 6 to 48, and its corner radius is (60 - 12) / 2 =
                // 24.
                float cornerRadius = ((height - 12) / 2.0f);

                float hintHeight = height - 12;
                // Adds 16 of padding on each side of the text, which starts at left + 16.
                float indexWidth = this.paintText.measureText(format) + 32.0f;
                this.boxRect.set(12.0f, 6.0f, 12.0f + indexWidth, hintHeight);
                canvas.drawRoundRect(this.boxRect, cornerRadius, cornerRadius, this.paintBox);

                // Ascent is negative, so subtracting half of descent + ascent from centerY centres
                // the glyphs vertically in the box.
                float textBaseline = this.boxRect.centerY() - ((this.paintText.descent() + this.paintText.ascent()) / 2.0f);
                TextDrawer.drawText(canvas, format, this.boxRect.left + 16.0f, textBaseline, this.paintText);

                String[] hints = {"▲▼ Navigate", "ENTER Select", "Back/F1 Dismiss"};
                float totalHintWidths = 0.0f;
                // Each hint costs its text width, plus 20 of inner padding, plus a 10 gap. For
                // texts measuring 100, 80 and 120 the total is 390, so on an 800-wide bar nextX
                // starts at 800 - 390 - 12 = 398.
                for (int i = 0; i < 3; i++) {
                    totalHintWidths = this.paintText.measureText(hints[i]) + 20.0f + 10.0f + totalHintWidths;
                }
                float nextX = (width - totalHintWidths) - 12.0f;
                for (int i = 0; i < 3; i++) {
                    String hint = hints[i];
                    float hintWidth = this.paintText.measureText(hint) + 20.0f;
                    // Keeps hints at least 20 right of the counter pill. Once clamped, later hints
                    // are pushed right and can run past the bar's edge.
                    if (nextX < 12.0f + indexWidth + 20.0f) {
                        nextX = 12.0f + indexWidth + 20.0f;
                    }

                    this.boxRect.set(nextX, 6.0f, nextX + hintWidth, hintHeight);
                    canvas.drawRoundRect(this.boxRect, 8.0f, 8.0f, this.paintBox);
                    TextDrawer.drawText(canvas, hint, nextX + 10.0f, textBaseline, this.paintText);
                    // Moves past the box and its 10 gap, matching the sum used to right-align the
                    // row.
                    nextX += hintWidth + 10.0f;
                }
                return;
            default:
                int width2 = getWidth();
                int height2 = getHeight();
                this.paintBackground.setColor(VoiceSearchPanel.COLOR_SCRIM_DARK);
                canvas.drawRect(0.0f, 0.0f, width2, height2, this.paintBackground);
                VoiceSearchPanel panel2 = (VoiceSearchPanel) this.host;
                // An empty list shows page 1. Otherwise the page is selectedIndex /
                // visibleItemCount + 1, so index 25 with 10 visible gives page 3. Math.max keeps a
                // zero count from dividing by zero.
                if (panel2.displayedSongs.isEmpty()) {
                    itemNumber = 1;
                } else {
                    itemNumber = 1 + (panel2.selectedIndex / Math.max(1, panel2.visibleItemCount()));
                }
                // Counts above 2000 are shown as "2000+" rather than the exact size.
                format = itemNumber + " / " + (panel2.displayedSongs.size() > 2000 ? "2000+" : "" + panel2.displayedSongs.size());
                totalTextWidth = this.paintBox.measureText(format) + 32.0f;

                float boxHeight = (height2 - 12);
                // Right edge of the counter pill. The hint row below uses it as its leftmost
                // start.
                float labelRight = totalTextWidth + 12.0f;
                this.boxRect.set(12.0f, 6.0f, labelRight, boxHeight);
                canvas.drawRoundRect(this.boxRect, boxHeight / 2.0f, boxHeight / 2.0f, this.paintText);
                textBaseline = this.boxRect.centerY() - ((this.paintBox.descent() + this.paintBox.ascent()) / 2.0f);
                TextDrawer.drawText(canvas, format, this.boxRect.left + 16.0f, textBaseline, this.paintBox);

                strArr = new String[]{"◄►▲▼ Navigation", "ENTER Reserve", "F1/Back Exit"};
                totalTextWidth = 0.0f;
                for (int i = 0; i < 3; i++) {
                    totalTextWidth = this.paintBox.measureText(strArr[i]) + 20.0f + 10.0f + totalTextWidth;
                }

                float totalWidth2 = totalTextWidth;
                // Same right-aligned layout as mode 0, but measured with paintBox because it holds
                // the text style here.
                currentX = (width2 - totalWidth2) - 12.0f;
                for (int i = 0; i < 3; i++) {
                    String str = strArr[i];
                    totalTextWidth = this.paintBox.measureText(str) + 20.0f;
                    if (currentX < labelRight + 20.0f) {
                        currentX = labelRight + 20.0f;
                    }
                    this.boxRect.set(currentX, 6.0f, currentX + totalTextWidth, boxHeight);
                    canvas.drawRoundRect(this.boxRect, 8.0f, 8.0f, this.paintText);
                    TextDrawer.drawText(canvas, str, currentX + 10.0f, textBaseline, this.paintBox);
                    currentX += totalTextWidth + 10.0f;
                }
                return;
        }
    }
}
