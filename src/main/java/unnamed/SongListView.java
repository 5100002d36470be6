/*
 * Draws the owner's search results as striped rows and turns touches into scrolling or a pick.
 * Drawing reads the owner's results, scrollOffset, selectedIndex, itemHeight and text sizes; touch
 * handling writes scrollOffset and selectedIndex back to the owner, then calls confirmSelection on
 * a tap. Only the current gesture's positions and drag flag are kept here.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * The result rows of VoiceSearchView: code, title and singer, drawn from the view's results,
 * scroll offset and selection. A tap picks the touched song; a drag scrolls.
 */
public final class SongListView extends View {
    public final VoiceSearchView owner;
    public final Paint rowPaint = new Paint();
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * downY is where the gesture began, for the drag threshold; lastY is the previous move
     * position, so each move scrolls only by its own distance.
     */
    public float downY;
    public float lastY;
    public boolean dragging;

    public SongListView(VoiceSearchView owner, Context context) {
        super(context);
        this.owner = owner;
        setFocusable(true);
        setFocusableInTouchMode(false);
        setClickable(true);
        textPaint.setTypeface(owner.typeface);
        focusPaint.setColor(Color.WHITE);
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 2f));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float width = getWidth();
        float rowHeight = owner.itemHeight;
        // Before layout, or before the owner has a row height, there is nothing to draw.
        if (width == 0 || rowHeight <= 0) return;
        canvas.drawColor(VoiceSearchView.COLOR_SURFACE);
        // Dragging leaves a fractional offset, but rows are drawn from the whole row below it: an
        // offset of 3.7 starts at row 3.
        int first = (int) owner.scrollOffset;
        // One extra row covers a partly visible last row; min keeps the index inside results.
        int end = Math.min(owner.results.size(), first + owner.visibleRowCount() + 1);
        // Columns: code 14%, singer 30%, title gets the rest minus padding; at width 1000 that is
        // 140, 300 and 536.
        float codeWidth = width * 0.14f;
        float singerWidth = width * 0.3f;
        float titleWidth = width - codeWidth - singerWidth - 24f;
        for (int row = first; row < end; row++) {
            CacheEntryMetadata song = (CacheEntryMetadata) owner.results.get(row);
            float top = (row - first) * rowHeight;
            if (row == owner.selectedIndex) {
                rowPaint.setColor(VoiceSearchView.COLOR_BLUE);
                canvas.drawRect(0, top, width, top + rowHeight, rowPaint);
                // The outline is inset 2px so the 2px stroke stays inside the selected row.
                if (isFocused()) canvas.drawRect(2, top + 2, width - 2, top + rowHeight - 2, focusPaint);
            } else if (row % 2 == 0) {
                rowPaint.setColor(VoiceSearchView.COLOR_SCRIM);
                canvas.drawRect(0, top, width, top + rowHeight, rowPaint);
            }
            // Centres text vertically: the middle of the row minus the midpoint of ascent and
            // descent.
            float baseline = top + rowHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            textPaint.setTextSize(owner.textSizeM);
            textPaint.setColor(VoiceSearchView.COLOR_AMBER);
            canvas.drawText(String.valueOf(song.request.code), 12f, baseline, textPaint);
            textPaint.setTextSize(owner.textSizeL);
            textPaint.setColor(Color.WHITE);
            canvas.drawText(PlaylistView.ellipsize(song.request.title, textPaint, titleWidth), codeWidth + 12f, baseline, textPaint);
            textPaint.setTextSize(owner.textSizeM);
            textPaint.setColor(VoiceSearchView.COLOR_CYAN);
            canvas.drawText(PlaylistView.ellipsize(song.url, textPaint, singerWidth - 12f), width - singerWidth, baseline, textPaint);
        }
    }

    @Override
    public final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Redraw so the selected row's focus outline appears or disappears.
        invalidate();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastY = downY;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Once the finger is more than 12px from where it went down, the gesture stays a
                // drag until release, so no tap fires.
                if (Math.abs(event.getY() - downY) > 12f) dragging = true;
                if (dragging && owner.itemHeight > 0) {
                    // Moving up gives a positive row count and scrolls forward; 30px up with 60px
                    // rows scrolls half a row.
                    float rows = (lastY - event.getY()) / owner.itemHeight;
                    // With fewer results than visible rows the limit is 0, so the list cannot
                    // scroll.
                    int maxOffset = Math.max(0, owner.results.size() - owner.visibleRowCount());
                    owner.scrollOffset = Math.max(0f, Math.min(maxOffset, owner.scrollOffset + rows));
                    invalidate();
                }
                lastY = event.getY();
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!dragging && owner.itemHeight > 0) {
                    // Matches drawing by adding only whole scrolled rows: y 130, rows of 60 and
                    // offset 3.7 give row 5.
                    int row = (int) (event.getY() / owner.itemHeight + (int) owner.scrollOffset);
                    if (row >= 0 && row < owner.results.size()) {
                        owner.selectedIndex = row;
                        // Fires the standard click, including its accessibility event, before the
                        // owner acts on the choice.
                        performClick();
                        owner.confirmSelection();
                    }
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public final boolean performClick() {
        return super.performClick();
    }
}
