/*
 * Draws three equal-width rounded tabs that cycle search filters held on the owning
 * VoiceSearchView: a history anchor, a title/singer mode and a six-way category. Taps and D-pad
 * keys both end in selectTab, which advances one filter on that shared state, reruns the search
 * and redraws. onDraw rebuilds the labels and colors from that state on every frame, and the view
 * itself tracks only the pressed and focused tab.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public final class FilterTabView extends View {
    public static final int FIRST_TAB = 0;
    
    public final Paint tabPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF tabRect = new RectF();
    public final VoiceSearchView state;
    /**
     * Tab under the current finger-down, or -1 when there is none; it gets the faint overlay, and
     * it must match on finger-up for a tap to count.
     */
    public int pressedIndex = -1;
    public int focusedIndex = FIRST_TAB;

    public FilterTabView(VoiceSearchView owner, Context context) {
        super(context);
        state = owner;
        setClickable(true);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(owner.textSizeAux);
        labelPaint.setTypeface(owner.typeface);
        labelPaint.setFakeBoldText(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(VoiceSearchView.COLOR_WHITE_FAINT);
        focusPaint.setColor(Color.WHITE);
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 2f));
        focusPaint.setShadowLayer(DisplayUtils.dpToPx(context, 6f), 0f, 0f, Color.WHITE);
        setMinimumWidth((int) ConversionUtils.dpToPixels(context, 400f, context));
        setOnFocusChangeListener(new FocusDispatcher(9, this));
    }

    public final void selectTab(int index) {
        // Tab 0 steps through the history entries and wraps to -1, shown as ALL, after the last
        // one. With 2 entries the anchor goes -1, 0, 1, -1. With empty history it goes to 0 and is
        // reset to -1 at once.
        if (index == 0) {
            state.anchorIndex++;
            if (state.anchorIndex >= state.history.size()) {
                state.anchorIndex = -1;
            }
        } else if (index == 1) {
            state.filterMode = (state.filterMode + 1) % 2;
        } else if (index == 2) {
            state.sortMode = (state.sortMode + 1) % 6;
        }
        state.runSearch();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        labelPaint.setTextSize(state.textSizeAux);
        float tabWidth = getWidth() / 3f;
        float height = getHeight();
        float inset = 6f;
        float radius = 26f;
        boolean hasFocus = isFocused();
        String anchorLabel = "ALL";
        if (state.anchorIndex != -1 && state.anchorIndex < state.history.size()) {
            anchorLabel = (String) state.history.get(state.anchorIndex);
        }
        String modeLabel = "TITLE";
        if (state.filterMode != 0) {
            modeLabel = "SINGER";
        }
        String[] labels = {anchorLabel, modeLabel, new String[]{"ALL", "FAVORITES", "MIDI", "MP3", "MTV", "USER"}[state.sortMode]};
        int[] baseColors = {VoiceSearchView.COLOR_BLUE, VoiceSearchView.COLOR_DARK_RED, VoiceSearchView.COLOR_DARK_GREEN};
        boolean[] active = {state.anchorIndex != -1, true, state.sortMode != 0};
        
        for (int index = 0; index < 3; index++) {
            float left = index * tabWidth + inset;
            tabRect.set(left, 8f, left + tabWidth - 12f, height - 8f);
            // Active tabs are brightened by adding 60 to each channel, capped at 255, so a base of
            // (0, 0, 200) becomes (60, 60, 255).
            tabPaint.setColor(active[index] 
                ? Color.argb(255, Math.min(255, Color.red(baseColors[index]) + 60), Math.min(255, Color.green(baseColors[index]) + 60), Math.min(255, Color.blue(baseColors[index]) + 60)) 
                : baseColors[index]);
            canvas.drawRoundRect(tabRect, radius, radius, tabPaint);
            if (pressedIndex == index) {
                canvas.drawRoundRect(tabRect, radius, radius, selectedPaint);
            }
            if (hasFocus && focusedIndex == index) {
                canvas.drawRoundRect(tabRect, radius, radius, focusPaint);
            }
            // Shifts the baseline by half of descent plus ascent, where ascent is negative, so the
            // text sits vertically centered in the tab.
            float textY = tabRect.centerY() - ((labelPaint.descent() + labelPaint.ascent()) / 2f);
            String displayText = labels[index];
            // Labels longer than 10 characters are cut to 8 characters plus two dots, so no label
            // exceeds 10 characters.
            if (displayText.length() > 10) {
                displayText = displayText.substring(0, 8) + "..";
            }
            canvas.drawText(displayText, tabRect.centerX(), textY, labelPaint);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key codes 23 and 66 are the D-pad center and Enter keys, and they act on the focused
        // tab.
        if (keyCode == 23 || keyCode == 66) {
            selectTab(focusedIndex);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float tabWidth = getWidth() / 3f;
        // The cap at 2 keeps a touch at the right edge, where x / tabWidth reaches 3, on the last
        // tab. With width 300, x = 150 gives tab 1.
        int tabIndex = Math.min((int) (event.getX() / tabWidth), 2);
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                // A tap selects only if the finger lifts on the same tab it went down on; in
                // either case the press highlight is cleared.
                if (tabIndex == pressedIndex) {
                    super.performClick();
                    selectTab(tabIndex);
                }
                pressedIndex = -1;
                invalidate();
                return true;
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                pressedIndex = -1;
                invalidate();
                return true;
            }
            return super.onTouchEvent(event);
        }
        pressedIndex = tabIndex;
        focusedIndex = tabIndex;
        requestFocus();
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
