/*
 * Builds the reserved-songs panel in code: a rounded, bordered column with a title row and a ✕
 * close button, over a frame where PlaylistView draws the rows and ScrollIndicator draws a scroll
 * bar. The rows, the selection and the first shown row are kept here, and both child views read
 * them when drawing; setSongs and moveSelection invalidate both after changing them. setSongs
 * replaces the rows and clamps the selection and scroll, and moveSelection moves the selection and
 * scrolls so it stays in view. dispatchKeyEvent maps remote keys onto these calls. Both ways of
 * closing hide the panel and then call the listener's onDismiss.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The reserved-songs panel: a title row with a close button over the queue rows, which
 * PlaylistView draws from the state kept here. Up/Down move the selection, Enter picks the song
 * for the listener and Back/Escape closes the panel.
 */
public final class ControlBar extends FrameLayout {
    public static final int FLAGS = 0;
    public static final int DEFAULT_STYLE = 0;

    /**
     * Panel colours. Color.argb takes alpha first, so 235 is nearly opaque and 40 is faint.
     */
    public static final int dividerColor = Color.argb(60, 255, 255, 255);
    public static final int gradientTopColor = Color.argb(235, 10, 18, 36);
    public static final int gradientBottomColor = Color.argb(235, 4, 8, 18);
    public static final int selectedRowColor = Color.argb(150, 26, 58, 140);
    public static final int alternateRowColor = Color.argb(40, 255, 255, 255);
    public static final int evenNumberColor = Color.parseColor("#FFB300");
    public static final int oddNumberColor = Color.parseColor("#00E6EB");
    public static final int subtitleColor = Color.argb(180, 255, 255, 255);

    public Listener listener;
    /**
     * The queue rows. confirmSelection casts the chosen one to CacheEntryMetadata, so setSongs
     * must be given such items.
     */
    public final List entries = new ArrayList();
    /**
     * Stays within 0..size-1 through setSongs and moveSelection, and is 0 when the list is empty.
     */
    public int selectedIndex = 0;
    /** First shown row, fractional while dragging. */
    public float scrollRows = 0f;
    public final float rowHeight;
    public final float numberTextSize;
    public final float titleTextSize;
    public final float subtitleTextSize;
    public final int numberColumnWidth;
    public final Typeface typeface;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final LinearLayout contentView;
    /**
     * The ✕ close button of the title row. Enter, while it has focus, clicks it instead of
     * choosing a song.
     */
    public final TextView highlightView;
    /**
     * Draws the rows and holds the focus that Up/Down need before they move the selection.
     */
    public final PlaylistView focusView;
    public final View overlayView;

    public ControlBar(Context context) {
        super(context);
        typeface = DisplayUtils.getTypeface(context);
        rowHeight = DisplayUtils.scaledDp(context, 44f);
        numberTextSize = DisplayUtils.spToPx(context, 16f);
        titleTextSize = DisplayUtils.spToPx(context, 17f);
        subtitleTextSize = DisplayUtils.spToPx(context, 14f);
        Paint measure = new Paint();
        measure.setTextSize(numberTextSize);
        measure.setFakeBoldText(true);
        // Wide enough for six digits drawn bold at the number size, plus 24 px of room.
        numberColumnWidth = (int) (measure.measureText("000000") + 24f);

        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.argb(235, 4, 8, 18));
        bg.setCornerRadius(DisplayUtils.dpToPx(context, 16f));
        bg.setStroke((int) DisplayUtils.dpToPx(context, 1f), Color.argb(100, 0, 230, 235));
        contentView.setBackground(bg);
        int pad = (int) DisplayUtils.dpToPx(context, 8f);
        contentView.setPadding(pad, pad, pad, pad);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        title.setText("RSV List");
        title.setTextColor(Color.WHITE);
        title.setTypeface(typeface, Typeface.BOLD);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        highlightView = new TextView(context);
        highlightView.setText("✕");
        highlightView.setTextColor(Color.WHITE);
        highlightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        highlightView.setPadding(pad * 2, pad, pad * 2, pad);
        highlightView.setFocusable(true);
        highlightView.setFocusableInTouchMode(false);
        highlightView.setOnFocusChangeListener(new FocusDispatcher(7, this));
        // Clicking ✕ hides the panel and then tells the listener, the same as Back/Escape.
        highlightView.setOnClickListener(v -> {
            hide();
            if (listener != null) listener.onDismiss();
        });
        header.addView(highlightView);
        contentView.addView(header);

        FrameLayout listFrame = new FrameLayout(context);
        focusView = new PlaylistView(this, context);
        listFrame.addView(focusView, new FrameLayout.LayoutParams(-1, -1));
        overlayView = new ScrollIndicator(this, context);
        listFrame.addView(overlayView, new FrameLayout.LayoutParams(-1, -1));
        contentView.addView(listFrame, new LinearLayout.LayoutParams(-1, 0, 1f));

        // Fills the whole frame; the margins that place the panel come from setIdleMode.
        LayoutParams lp = new LayoutParams(-1, -1);
        addView(contentView, lp);
        // This must follow addView. setIdleMode reads contentView's layout params, and those are
        // only set by addView.
        setIdleMode(true);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Idle (no song playing) leaves more room, since no lyrics need to stay visible. */
    public void setIdleMode(boolean idle) {
        Context context = getContext();
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        int side = (int) DisplayUtils.dpToPx(context, 60f);
        // The sides and top stay at 60 dp. While a song plays, the bottom margin grows from 60 to
        // 225 dp, so the panel ends higher up.
        lp.setMargins(side, (int) DisplayUtils.dpToPx(context, 60f), side,
                (int) DisplayUtils.dpToPx(context, idle ? 60f : 225f));
        contentView.setLayoutParams(lp);
    }

    /** Replaces the rows; the selection is kept where it still fits. */
    public void setSongs(List songs) {
        entries.clear();
        if (songs != null) entries.addAll(songs);
        // For example, row 7 was selected and a 5-song list arrives: min(7, 4) = 4. An empty list
        // gives max(0, -1) = 0.
        selectedIndex = Math.max(0, Math.min(selectedIndex, entries.size() - 1));
        // The first shown row is kept in 0..size-visible. With 20 songs and 8 visible rows, it can
        // be at most 12.
        scrollRows = Math.max(0f, Math.min(scrollRows, Math.max(0, entries.size() - visibleRowCount())));
        focusView.invalidate();
        overlayView.invalidate();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** Whole rows that fit; 8 before the first layout. */
    public int visibleRowCount() {
        // A height of 0 means no layout has happened yet, so 8 rows are assumed.
        if (focusView == null || focusView.getHeight() == 0) return 8;
        // Only whole rows count, and at least 1. For example, 400 px at 44 px per row gives 9.
        return Math.max(1, (int) (focusView.getHeight() / rowHeight));
    }

    /** Hands the selected song to the listener. */
    public void confirmSelection() {
        // Nothing is sent when the list is empty or the index is out of range.
        if (listener != null && selectedIndex >= 0 && selectedIndex < entries.size()) {
            listener.onSongChosen((CacheEntryMetadata) entries.get(selectedIndex));
        }
    }

    public void moveSelection(int delta) {
        if (entries.isEmpty()) return;
        // The selection stops at the first and last row and does not wrap.
        selectedIndex = Math.max(0, Math.min(entries.size() - 1, selectedIndex + delta));
        int visible = visibleRowCount();
        // Scrolls only as far as needed. With 8 visible rows and scrollRows 0, moving from row 7
        // to row 8 makes 8 >= 8 true, so scrollRows becomes 1. Moving above the top row makes that
        // row the first one shown.
        if (selectedIndex < scrollRows) scrollRows = selectedIndex;
        else if (selectedIndex >= scrollRows + visible) scrollRows = selectedIndex - visible + 1;
        focusView.invalidate();
        overlayView.invalidate();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        switch (code) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                // The key acts on release, but both press and release return true, so the press is
                // not handled anywhere else either.
                if (!down) {
                    hide();
                    if (listener != null) listener.onDismiss();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (down) {
                    // When the rows lack focus (for example, ✕ has it), the first press only moves
                    // focus to the rows and leaves the selection as it is.
                    if (focusView.isFocused()) moveSelection(-1);
                    else focusView.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (down) {
                    if (focusView.isFocused()) moveSelection(1);
                    else focusView.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                // Acts on release, like Back. The focused view decides between closing the panel
                // and choosing the song.
                if (!down) {
                    if (highlightView.isFocused()) highlightView.performClick();
                    else confirmSelection();
                }
                return true;
            default:
                // Other keys get the normal handling, which includes focus moves such as
                // Left/Right.
                return super.dispatchKeyEvent(event);
        }
    }

    /** Thin scroll bar at the right edge of the rows, following scrollRows. */
    public static final class ScrollIndicator extends View {
        public final ControlBar bar;
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public ScrollIndicator(ControlBar bar, Context context) {
            super(context);
            this.bar = bar;
            paint.setColor(Color.argb(140, 255, 255, 255));
        }

        @Override
        public void onDraw(Canvas canvas) {
            int total = bar.entries.size();
            int visible = bar.visibleRowCount();
            // No bar is drawn when every row fits. This also keeps total - visible above zero for
            // the division below.
            if (total <= visible) return;
            float h = getHeight();
            // The thumb's length follows the visible share of the rows, and it is never shorter
            // than 24 dp. For example, 400 px with 8 of 32 rows gives 100 px.
            float thumb = Math.max(h * visible / total, DisplayUtils.dpToPx(getContext(), 24f));
            // Maps scrollRows from 0..total-visible onto 0..h-thumb. With 32 rows, 8 visible and
            // scrollRows 12, that is 300 * 12 / 24 = 150 px.
            float top = (h - thumb) * bar.scrollRows / (total - visible);
            float w = DisplayUtils.dpToPx(getContext(), 4f);
            // A 4 dp wide bar, 2 px in from the right edge, with ends rounded by half its width.
            canvas.drawRoundRect(getWidth() - w - 2f, top, getWidth() - 2f, top + thumb, w / 2f, w / 2f, paint);
        }
    }
}
