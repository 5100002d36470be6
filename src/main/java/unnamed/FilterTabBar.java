/*
 * Draws three side-by-side buttons and turns taps or confirm-key presses into changes to the
 * search state held in the shared VoiceSearchPanel. A touch picks a segment from its x position
 * and marks it pressed and focused. Releasing in that same segment calls cycleSegment, and a
 * confirm key calls it for the focused segment. cycleSegment advances the model's history cursor,
 * style or filter flag, reruns the search and invalidates, so onDraw repaints from the updated
 * model.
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

/**
 * 搜索面板的 3 段过滤器标签栏（自定义 View 实现）。
 * <p>
 * 从左到右 3 段：
 * <ol>
 *   <li>搜索历史项 / ALL</li>
 *   <li>搜索字段：标题 / 歌手</li>
 *   <li>过滤器：全部 / 收藏 / MIDI / MP3 / MTV / USER</li>
 * </ol>
 * 点击或确认键循环切换该段的值，并调用 {@code model.runSearch()} 重新搜索。
 * 各段的触摸区域按 {@link #getWidth()} 三等分计算。
 */
public final class FilterTabBar extends View {
    /*
     * 面板模型，本类所有标签文本 / 搜索状态都从这里读取
     */
    public final VoiceSearchPanel model;
    /*
     * 用于绘制标签背景的圆角矩形 Paint
     */
    public final Paint fillPaint = new Paint(1);
    /*
     * 标签文字笔（白色加粗加居中）
     */
    public final TextPaint textPaint = new TextPaint(1);
    /*
     * 按下态高亮层 Paint（颜色为 COLOR_SUBTLE_WHITE）
     */
    public final Paint highlightPaint = new Paint(1);
    /*
     * 焦点指示笔（白色描边）— 仅在 isFocused() 时绘制
     */
    public final Paint strokePaint = new Paint(1);
    /*
     * 绘制标签背景用的复用 RectF，避免 onDraw 反复 new
     */
    public final RectF segmentRect = new RectF();
    /*
     * 当前按下的标签索引（触摸 ACTION_DOWN 时设，UP/CANCEL 时复位为 -1）。仅视觉态。
     */
    public int pressedIndex = -1;
    /*
     * 当前聚焦的标签索引（焦点态，用于确认键操作）
     */
    public int focusedIndex = INITIAL_INDEX;
    /**
     * The starting focused segment, so confirm keys act on the history segment until a touch moves
     * focus.
     */
    public static final int INITIAL_INDEX = 0;

    /**
     * 点击第 {@code segment} 段（0=历史/1=搜索字段/2=过滤），循环切换该段。
     */
    public final void cycleSegment(int segment) {
        // The history cursor wraps to -1 (ALL) once it passes the last entry: with two entries it
        // goes -1, 0, 1, -1, and with an empty history it goes straight back to -1.
        if (segment == 0) {
            model.resultCursor++;
            if (model.resultCursor >= model.searchHistory.size()) {
                model.resultCursor = -1;
            }
        } else if (segment == 1) {
            // Style alternates between 0 and 1 and flags cycle from 0 to 5, matching the two style
            // labels and six filter labels that onDraw indexes.
            model.searchStyle = (model.searchStyle + 1) % 2;
        } else if (segment == 2) {
            model.searchFlags = (model.searchFlags + 1) % 6;
        }
        model.runSearch();
        invalidate();
    }

    public FilterTabBar(VoiceSearchPanel model, Context context) {
        super(context);
        this.model = model;
        setClickable(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(model.textSizeHint);
        textPaint.setTypeface(model.typeface);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint.setColor(VoiceSearchPanel.COLOR_SUBTLE_WHITE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(Assertions.dpToPx(context, 2.0f));
        strokePaint.setShadowLayer(Assertions.dpToPx(context, 6.0f), 0.0f, 0.0f, Color.WHITE);
        setMinimumWidth((int) MiscUtils.convertUnit(context, 400.0f, context));
        setOnFocusChangeListener(new FocusChangeListener(8, this));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Text size is read again on every draw, so a changed textSizeHint takes effect without
        // rebuilding the view.
        textPaint.setTextSize(model.textSizeHint);
        float segmentWidth = (float) getWidth() / 3.0f;
        float height = (float) getHeight();
        boolean hasFocus = isFocused();

        String songText;
        if (model.resultCursor != -1 && model.resultCursor < model.searchHistory.size()) {
            songText = (String) model.searchHistory.get(model.resultCursor);
        } else {
            songText = "ALL";
        }
        String styleText = model.searchStyle == 0 ? "TITLE" : "SINGER";
        String[] labels = {songText, styleText, new String[]{"ALL", "FAVORITES", "MIDI", "MP3", "MTV", "USER"}[model.searchFlags]};
        int[] baseColors = {VoiceSearchPanel.COLOR_KEY_BLUE, VoiceSearchPanel.COLOR_KEY_MAROON, VoiceSearchPanel.COLOR_KEY_FOREST};
        // The style segment is always drawn in the lightened color; the history and filter
        // segments are lightened only when they differ from ALL.
        boolean[] active = {model.resultCursor != -1, true, model.searchFlags != 0};

        for (int i = 0; i < 3; i++) {
            float borderGap = 6.0f;
            // Each slot is inset 6 px at both sides and 8 px at top and bottom; with width 600
            // each slot is 200 wide and segment 1 spans 206 to 394.
            float slotLeft = (((float) i) * segmentWidth) + borderGap;
            float btnWidth = (segmentWidth - borderGap) - 6.0f;
            segmentRect.set(slotLeft, 8.0f, slotLeft + btnWidth, height - 8.0f);

            int fillColor;
            if (active[i]) {
                // Active segments brighten each color channel by 60, clamped at 255.
                fillColor = Color.argb(255, Math.min(255, Color.red(baseColors[i]) + 60), Math.min(255, Color.green(baseColors[i]) + 60), Math.min(255, Color.blue(baseColors[i]) + 60));
            } else {
                fillColor = baseColors[i];
            }
            fillPaint.setColor(fillColor);
            canvas.drawRoundRect(segmentRect, 26.0f, 26.0f, fillPaint);
            // Overlay and focus stroke come after the fill so they sit on top of it.
            if (pressedIndex == i) {
                canvas.drawRoundRect(segmentRect, 26.0f, 26.0f, highlightPaint);
            }
            if (hasFocus && focusedIndex == i) {
                canvas.drawRoundRect(segmentRect, 26.0f, 26.0f, strokePaint);
            }

            // Ascent is negative, so subtracting half of ascent plus descent shifts the baseline
            // to center the glyphs vertically.
            float textY = segmentRect.centerY() - ((textPaint.descent() + textPaint.ascent()) / 2.0f);
            String displayText = labels[i];
            // Labels longer than 10 characters become their first 8 plus "..", so drawn text never
            // exceeds 10 characters.
            if (displayText.length() > 10) {
                displayText = displayText.substring(0, 8) + "..";
            }
            CanvasTextHelper.drawText(canvas, displayText, segmentRect.centerX(), textY, textPaint);
        }
    }

    @Override
    public final boolean performClick() {
        return super.performClick();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // 23 and 66 are KEYCODE_DPAD_CENTER and KEYCODE_ENTER.
        if (keyCode == 23 || keyCode == 66) {
            cycleSegment(focusedIndex);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent evt) {
        float segmentWidth = (float) getWidth() / 3.0f;
        // Clamping to 2 keeps a touch at x equal to the width on the last segment.
        int segment = Math.min((int) (evt.getX() / segmentWidth), 2);
        int action = evt.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action != MotionEvent.ACTION_CANCEL) {
                    return super.onTouchEvent(evt);
                }
                pressedIndex = -1;
                invalidate();
                return true;
            }
            // A click counts only when the release lands in the pressed segment: with width 600,
            // down at x 50 and up at x 250 give segments 0 and 1, so nothing changes.
            if (segment == pressedIndex) {
                performClick();
                cycleSegment(segment);
            }
            pressedIndex = -1;
            invalidate();
            return true;
        }
        // Down also moves focus to the touched segment, so later confirm keys act on it.
        pressedIndex = segment;
        focusedIndex = segment;
        requestFocus();
        invalidate();
        return true;
    }
}
