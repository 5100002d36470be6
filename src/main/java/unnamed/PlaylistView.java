/*
 * Draws a scrolling list of rows from the ControlBar model and turns touches into scrolling and
 * selection. The model holds the entries, a fractional scroll position in rows, the row height,
 * the selected index and the text sizes. onDraw draws only the rows around the scroll position,
 * each with a right-aligned number, an ellipsized title and an ellipsized url, and then a focus
 * outline and a red marker for the selected row. A drag longer than 12 pixels changes
 * model.scrollRows and redraws both this view and the model's overlay view. A tap without a drag
 * selects the row under the finger and posts a FocusRunnable after 120 ms.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

public final class PlaylistView extends View {
    public final ControlBar model;
    /**
     * Background shader, built lazily in onDraw for the current height and cleared in
     * onSizeChanged.
     */
    public LinearGradient gradient;
    public static final int NO_FLAGS = 0;
    public final Paint backgroundPaint = new Paint();
    public final Paint rowPaint = new Paint();
    public final Paint textPaint = new Paint(1);
    public final Paint dividerPaint = new Paint();
    /**
     * Y of the previous move event: scroll deltas are measured from it, while downY keeps the
     * press point for the drag threshold.
     */
    public float lastTouchY = 0.0f;
    public boolean dragging = false;
    public float downY = 0.0f;

    public PlaylistView(ControlBar controlBar, Context context) {
        super(context);
        this.model = controlBar;
        setFocusable(true);
        setFocusableInTouchMode(false);
        setClickable(true);
        this.textPaint.setTypeface(controlBar.typeface);
        this.dividerPaint.setColor(ControlBar.dividerColor);
        this.dividerPaint.setStrokeWidth(1.0f);
        setOnFocusChangeListener(new FocusDispatcher(8, this));
    }

    /**
     * Trims one character at a time until the text plus an ellipsis fits. At least one character
     * is always kept, so the result can still be wider than maxWidth, and null gives an empty
     * string.
     */
    public static String ellipsize(String str, Paint paint, float maxWidth) {
        if (str == null) {
            return "";
        }
        if (paint.measureText(str) <= maxWidth) {
            return str;
        }
        while (str.length() > 1 && paint.measureText(str + "…") > maxWidth) {
            str = str.substring(0, str.length() - 1);
        }
        return str + "…";
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn before layout gives the view a size, which also keeps the gradient from
        // being built for zero height.
        if (width == 0 || height == 0) {
            return;
        }
        if (this.gradient == null) {
            this.gradient = new LinearGradient(0.0f, 0.0f, 0.0f, height, ControlBar.gradientTopColor, ControlBar.gradientBottomColor, Shader.TileMode.CLAMP);
        }
        Paint paint = this.backgroundPaint;
        paint.setShader(this.gradient);
        float viewWidth = width;
        canvas.drawRect(0.0f, 0.0f, viewWidth, height, paint);
        ControlBar controlBar = this.model;
        int visibleRows = controlBar.visibleRowCount();
        // firstRow is the partly scrolled row at the top, and two extra rows cover the partial
        // rows at both edges, capped at the entry count. For example, scrollRows 3.4 with 5
        // visible rows draws rows 3 to 9 (endRow 10), and rowOffset 0.4 shifts them up by 0.4 row
        // heights.
        int firstRow = (int) Math.floor(controlBar.scrollRows);
        int endRow = Math.min(visibleRows + firstRow + 2, controlBar.entries.size());
        float rowOffset = controlBar.scrollRows - firstRow;
        int numberWidth = controlBar.numberColumnWidth;
        // The columns are the model's number width, a url column of 28% of the width, and a title
        // column that takes the rest minus 16px.
        int subtitleWidth = (int) (0.28f * viewWidth);
        int titleWidth = width - numberWidth - subtitleWidth - 16;
        for (int row = firstRow; row < endRow; row++) {
            CacheEntryMetadata noteEvent = (CacheEntryMetadata) controlBar.entries.get(row);
            float rowHeight = controlBar.rowHeight;
            float top = ((row - firstRow) - rowOffset) * rowHeight;
            float bottom = top + rowHeight;
            Paint rowPaint = this.rowPaint;
            // The selected color takes precedence over the even-row color; odd rows are
            // transparent.
            if (row == controlBar.selectedIndex) {
                rowPaint.setColor(ControlBar.selectedRowColor);
            } else if (row % 2 == 0) {
                rowPaint.setColor(ControlBar.alternateRowColor);
            } else {
                rowPaint.setColor(0);
            }
            canvas.drawRect(0.0f, top, viewWidth, bottom, rowPaint);
            Paint textPaint = this.textPaint;
            float baseline = ((controlBar.rowHeight / 2.0f) + top) - ((textPaint.descent() + textPaint.ascent()) / 2.0f);
            textPaint.setTextSize(controlBar.numberTextSize);
            textPaint.setFakeBoldText(true);
            textPaint.setColor(row % 2 == 0 ? ControlBar.evenNumberColor : ControlBar.oddNumberColor);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            float numberRight = numberWidth;
            // The number is right-aligned 12px inside the number column's right edge.
            canvas.drawText(String.valueOf(noteEvent.request.code), numberRight - 12.0f, baseline, textPaint);
            textPaint.setTextSize(controlBar.titleTextSize);
            textPaint.setColor(-1);
            textPaint.setFakeBoldText(true);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(ellipsize(noteEvent.request.title, textPaint, titleWidth - 16.0f), numberRight + 10.0f, baseline, textPaint);
            textPaint.setTextSize(controlBar.subtitleTextSize);
            textPaint.setColor(ControlBar.subtitleColor);
            textPaint.setFakeBoldText(false);
            canvas.drawText(ellipsize(noteEvent.url, textPaint, subtitleWidth - 16.0f), (width - subtitleWidth) + 4.0f, baseline, textPaint);
            canvas.drawLine(0.0f, bottom, viewWidth, bottom, this.dividerPaint);
        }
        if (isFocused()) {
            int focusedRow = controlBar.selectedIndex;
            // The focus outline is drawn after the rows, so no row background covers it, and only
            // when the selected row is within the drawn range.
            if (focusedRow >= firstRow && focusedRow < endRow) {
                float focusTop = ((focusedRow - firstRow) - rowOffset) * controlBar.rowHeight;
                Paint focusPaint = new Paint(1);
                focusPaint.setColor(-1);
                focusPaint.setStyle(Paint.Style.STROKE);
                focusPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2.0f));
                focusPaint.setShadowLayer(DisplayUtils.dpToPx(getContext(), 10.0f), 0.0f, 0.0f, -1);
                canvas.drawRect(2.0f, focusTop + 2.0f, viewWidth - 2.0f, (focusTop + controlBar.rowHeight) - 2.0f, focusPaint);
            }
        }
        // The 6px red marker on the left edge is drawn whether or not the view has focus.
        int selectedRow = controlBar.selectedIndex;
        if (selectedRow >= firstRow && selectedRow < endRow) {
            float markerTop = (selectedRow - firstRow - rowOffset) * controlBar.rowHeight;
            Paint markerPaint = new Paint();
            markerPaint.setColor(Color.parseColor("#FF4444"));
            canvas.drawRect(0.0f, markerTop, 6.0f, markerTop + controlBar.rowHeight, markerPaint);
        }
    }

    @Override // android.view.View
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        this.gradient = null;
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        // 0 is ACTION_DOWN: it records both positions, clears the drag flag and requests focus,
        // and returning true keeps the rest of the gesture coming to this view.
        if (actionMasked == 0) {
            this.lastTouchY = motionEvent.getY();
            this.downY = motionEvent.getY();
            this.dragging = false;
            requestFocus();
            return true;
        }
        // 1 is ACTION_UP and 2 is ACTION_MOVE; any other action goes to the default View handling.
        if (actionMasked != 1) {
            if (actionMasked == 2) {
                float deltaY = this.lastTouchY - motionEvent.getY();
                // Once the finger has moved more than 12px from the press point, the gesture stays
                // a drag until it ends, so small jitter before that does not scroll.
                if (Math.abs(motionEvent.getY() - this.downY) > 12.0f) {
                    this.dragging = true;
                }
                if (this.dragging) {
                    ControlBar controlBar = this.model;
                    float previousScroll = controlBar.scrollRows;
                    controlBar.scrollRows = deltaY / controlBar.rowHeight + previousScroll;
                    // Moving the finger up by one row height advances scrollRows by 1, and the
                    // result is clamped to [0, entries − visible rows]. With 20 entries and 8
                    // visible the maximum is 12; when every entry fits, the bound is 0.
                    controlBar.scrollRows = Math.max(0.0f, Math.min(controlBar.scrollRows, Math.max(0, controlBar.entries.size() - controlBar.visibleRowCount())));
                    invalidate();
                    this.model.overlayView.invalidate();
                }
                this.lastTouchY = motionEvent.getY();
                return true;
            }
            return super.onTouchEvent(motionEvent);
        }
        if (!this.dragging) {
            ControlBar controlBar = this.model;
            float scroll = controlBar.scrollRows;
            // The row under the finger is the touch y in rows plus the scroll, floored. For
            // example, y 130 with rowHeight 50 and scrollRows 2.4 gives floor(2.6 + 2.4) = 5.
            int row = (int) Math.floor(motionEvent.getY() / controlBar.rowHeight + scroll);
            if (row >= 0 && row < controlBar.entries.size()) {
                controlBar.selectedIndex = row;
                invalidate();
                controlBar.handler.postDelayed(new FocusRunnable(controlBar, 1), 120L);
            }
            // performClick runs for every tap without a drag, even when the tap falls outside the
            // rows.
            performClick();
        }
        this.dragging = false;
        return true;
    }

    @Override // android.view.View
    public final boolean performClick() {
        return super.performClick();
    }
}
