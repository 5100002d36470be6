/*
 * Draws a 4x4 grid of rounded gradient buttons from labels and turns taps on them into actions.
 * onDraw divides the view into equal quarter-size cells. For each cell it picks colors by label
 * and draws the fill, the border, a highlight if the cell is pressed, and then either text or an
 * icon for REC and BGV. onTouchEvent maps touch points onto the same grid and records the pressed
 * cell on down. It clears that cell on leaving it or on cancel. On an up inside the same cell it
 * dispatches by label to the listener, or straight to the PlayerActivity behind it. pressedRow and
 * pressedColumn are the state shared between touch handling and drawing, and every change to them
 * is followed by invalidate.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.mivotro.android.PlayerActivity;

import java.util.Iterator;

/**
 * A 4x4 keypad view.
 * Buttons:
 * (1) (2) (3) [ REC      ]
 * (4) (5) (6) [ RSV List ]
 * (7) (8) (9) [ BGV      ]
 * [RES] (0) [CAN] [1st RSV]
 */
public final class KeypadView extends View {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Set through setListener; while null, taps still update the highlight and call performClick
     * but trigger no key action.
     */
    public KeypadCallback listener;
    /**
     * Together with pressedColumn this marks the highlighted cell; -1 in either means none,
     * otherwise both lie in 0..3.
     */
    public int pressedRow = -1;
    public int pressedColumn = -1;
    public final Paint gradientPaint;
    public final Paint strokePaint;
    public final Paint textPaint;
    public final Paint highlightPaint;
    /**
     * One rectangle reused for every cell on every draw, reset by set() at the top of each loop
     * pass.
     */
    public final RectF cellRect;
    
    // Labels for the keypad
    public final String[][] labels = {
        {"1", "2", "3", "REC"},
        {"4", "5", "6", "RSV List"},
        {"7", "8", "9", "BGV"},
        {"RES", "0", "CAN", "1st RSV"}
    };

    public KeypadView(Context context) {
        super(context);
        
        // Init Paints
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Translucent white with alpha 80 out of 255, used for the border; the same color fills
        // the pressed highlight.
        strokePaint.setColor(Color.argb(80, 255, 255, 255));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1.0F));
        
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(DisplayUtils.getTypeface(getContext()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.argb(80, 255, 255, 255));
        highlightPaint.setStyle(Paint.Style.FILL);
        
        cellRect = new RectF();
        
        setFocusable(false);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth();
        final int height = getHeight();

        // Before layout the size is zero, so cells would have no area; drawing is skipped
        // entirely.
        if (width <= 0 || height <= 0) {
            return;
        }

        canvas.drawColor(Color.BLACK);
        
        // Example: a 400x400 px view gives 100 px cells; with 4 dp of padding at density 2 (8 px),
        // cell (0,0) spans 8..92 on both axes.
        float cellWidth = width / 4.0f;
        float cellHeight = height / 4.0f;
        float padding = DisplayUtils.dpToPx(getContext(), 4.0f);

        // i is the row and j the column, matching labels[i][j] and the row/column computed in
        // onTouchEvent.
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                final String label = labels[i][j];

                // Rect setup
                cellRect.set(
                    j * cellWidth + padding,
                    i * cellHeight + padding,
                    (j + 1) * cellWidth - padding,
                    (i + 1) * cellHeight - padding
                );

                // --- GRADIENT & COLOR LOGIC ---
                int topColor, bottomColor, textColor;
                
                // Defaults for the number keys
                final int defaultTopColor = Color.argb(255, 45, 45, 48);   // #2D2D30
                final int defaultBottomColor = Color.argb(255, 28, 28, 30); // #1C1C1E
                final int defaultTextColor = Color.WHITE;

                // Assign Gradients based on Label
                switch (label) {
                    // A switch on a String compares with equals; every label not listed here,
                    // namely the ten digits, falls to the default colors.
                    case "RES": // GREEN
                        topColor = Color.parseColor("#2E7D32");
                        bottomColor = Color.parseColor("#0D3D0D");
                        textColor = Color.parseColor("#A5D6A7");
                        break;
                    case "REC": // BROWN
                        topColor = Color.parseColor("#4E342E");
                        bottomColor = Color.parseColor("#2D1D19");
                        textColor = Color.parseColor("#BCAAA4");
                        break;
                    case "CAN": // RED
                        topColor = Color.parseColor("#C62828");
                        bottomColor = Color.parseColor("#8E0000"); 
                        textColor = Color.parseColor("#EF9A9A");
                        break;
                    case "BGV": // BLUE
                        topColor = Color.parseColor("#0D47A1");
                        bottomColor = Color.parseColor("#00173F");
                        textColor = Color.parseColor("#64B5F6");
                        break;
                    case "1st RSV": // BRIGHT BLUE
                        topColor = Color.parseColor("#1565C0");
                        bottomColor = Color.parseColor("#002171");
                        textColor = Color.parseColor("#90CAF9");
                        break;
                    case "RSV List": // PURPLE
                        topColor = Color.parseColor("#6A1B9A");
                        bottomColor = Color.parseColor("#310062");
                        textColor = Color.parseColor("#CE93D8");
                        break;
                    default: // Standard numbers
                        topColor = defaultTopColor;
                        bottomColor = defaultBottomColor;
                        textColor = defaultTextColor;
                        break;
                }

                // --- Drawing Button ---

                // Background
                gradientPaint.setShader(new LinearGradient(cellRect.left, cellRect.top, cellRect.left, cellRect.bottom, topColor, bottomColor, Shader.TileMode.CLAMP));
                // A new vertical gradient is built per cell on each frame, since both points share
                // cellRect.left and run from the cell's top edge to its bottom edge.
                canvas.drawRoundRect(cellRect, DisplayUtils.dpToPx(getContext(), 8.0f), DisplayUtils.dpToPx(getContext(), 8.0f), gradientPaint);
                
                // Stroke
                canvas.drawRoundRect(cellRect, DisplayUtils.dpToPx(getContext(), 8.0f), DisplayUtils.dpToPx(getContext(), 8.0f), strokePaint);
                
                // Pressed State
                if (i == pressedRow && j == pressedColumn) {
                    // Drawn after the fill and border, so the translucent white lightens the whole
                    // pressed button.
                    canvas.drawRoundRect(cellRect, DisplayUtils.dpToPx(getContext(), 8.0f), DisplayUtils.dpToPx(getContext(), 8.0f), highlightPaint);
                }
                
                // Content
                float textX = cellRect.centerX();

                // Size in sp by label length: up to 4 characters 28, 5 to 7 characters 20, 8 or
                // more 16. So "1st RSV" (7) gets 20 and "RSV List" (8) gets 16.
                float baseTextSize = 28;
                if (label.length() > 4) baseTextSize = 20;
                if (label.length() > 7) baseTextSize = 16;

                textPaint.setTextSize(DisplayUtils.spToPx(getContext(), baseTextSize));
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setColor(textColor);

                // Ascent is negative and descent positive, so subtracting their average moves the
                // baseline down until the glyph box is centered on the cell's middle.
                float textY = cellRect.centerY() - ((textPaint.descent() + textPaint.ascent()) / 2f);

                if (label.equals("REC") || label.equals("BGV")) {
                    float iconY = cellRect.centerY();

                    textPaint.setStyle(Paint.Style.FILL);
                    // Icon scale is 0.36 of the cell height: a 100 px cell gives s = 36, so the
                    // REC circle has radius 18.
                    float s = (cellHeight * 0.45f) * 0.8f; // Base size reduced by 20%
                    
                    if (label.equals("REC")) {
                        // REC: Circle
                        canvas.drawCircle(textX, iconY, s * 0.5f, textPaint);
                    } else if (label.equals("BGV")) {
                        // BGV: Camera icon
                        // Body
                        canvas.drawRoundRect(
                            textX - s * 0.5f, 
                            iconY - s * 0.25f, 
                            textX + s * 0.5f, 
                            iconY + s * 0.4f, 
                            s * 0.1f, s * 0.1f, 
                            textPaint
                        );
                        // Top bump
                        canvas.drawRoundRect(
                            textX - s * 0.22f, 
                            iconY - s * 0.45f, 
                            textX + s * 0.12f, 
                            iconY - s * 0.25f, 
                            s * 0.05f, s * 0.05f, 
                            textPaint
                        );
                        // Lens (Hole)
                        int originalColor = textPaint.getColor();
                        // The lens is translucent black drawn over the filled body, and the
                        // paint's previous color is put back afterwards.
                        textPaint.setColor(Color.argb(120, 0, 0, 0));
                        canvas.drawCircle(textX, iconY + s * 0.08f, s * 0.2f, textPaint);
                        textPaint.setColor(originalColor);
                    }
                } else {
                    canvas.drawText(label, textX, textY, textPaint);
                }
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float cellWidth = getWidth() / 4f;
        float cellHeight = getHeight() / 4f;
        
        // Clamping to 0..3 maps touches beyond the edges onto the border cells, so inside is
        // computed separately. For example, x = 450 in a 400 px wide view clamps to column 3 but
        // leaves inside false.
        int column = Math.max(0, Math.min(3, (int)(x / cellWidth)));
        int row = Math.max(0, Math.min(3, (int)(y / cellHeight)));
        boolean inside = x >= 0 && y >= 0 && x < getWidth() && y < getHeight();

        switch (event.getActionMasked()) {
            // Returning true on down claims the gesture, so the later move and up events are
            // delivered to this view.
            case MotionEvent.ACTION_DOWN:
                pressedRow = row;
                pressedColumn = column;
                invalidate();
                return true;
                
            case MotionEvent.ACTION_MOVE:
                // Drop the pressed state once the finger leaves the cell
                if (!inside || row != pressedRow || column != pressedColumn) {
                    pressedRow = -1;
                    pressedColumn = -1;
                    invalidate();
                }
                return true;
                
            case MotionEvent.ACTION_UP:
                // Trigger click logic only if still inside
                if (inside && row == pressedRow && column == pressedColumn) {
                    // Called before the key action, so the view's standard click handling runs for
                    // every accepted tap.
                    performClick();
                    
                    String label = labels[row][column];
                    // REC, BGV and 1st RSV cast the listener to ActivityCommandHandler, so any other
                    // KeypadCallback implementation throws on those keys.
                    if (listener != null) {
                        switch(label) {
                            case "RES": listener.onPlayToggle(); break;
                            case "REC": PlayerActivity.toggleRecording(((ActivityCommandHandler) listener).activity); break;
                            case "CAN": listener.onBackspace(); break;
                            case "BGV": ((ActivityCommandHandler) listener).activity.cycleCamera(); break;
                            case "RSV List": listener.onShowPanel(); break;
                            case "1st RSV": {
                                PlayerActivity activity = ((ActivityCommandHandler) listener).activity;
                                ControlBar overlayPanel = activity.sideSongsView;
                                // An open panel is closed first
                                if (overlayPanel != null && overlayPanel.isShowing()) {
                                    activity.sideSongsView.hide();
                                    // Closing the panel is the whole effect of this tap.
                                    break;
                                }
                                // Needs a loaded library and a non-empty typed code; otherwise the
                                // tap does nothing.
                                if (activity.songLibrary != null && !activity.songCodeInput.isEmpty()) {
                                    int number = -1;
                                    try {
                                        // Input too large for an int throws and stays -1, and a
                                        // literal "-1" also ends up as -1, so both are treated as
                                        // no selection.
                                        number = Integer.parseInt(activity.songCodeInput);
                                    } catch (Exception e) {
                                        // Non-numeric input stays -1
                                    }
                                    if (number == -1) {
                                        break;
                                    }
                                    // Find the entry with the typed number
                                    CacheEntryMetadata found = null;
                                    // Entries are checked in iteration order and the first whose
                                    // code equals the number wins; later duplicates are ignored.
                                    Iterator<?> iterator = activity.songLibrary.songs.iterator();
                                    while (iterator.hasNext()) {
                                        CacheEntryMetadata entry = (CacheEntryMetadata) iterator.next();
                                        if (entry.request.code == number) {
                                            found = entry;
                                            break;
                                        }
                                    }
                                    if (found != null) {
                                        // On a match, the pending clear callback is cancelled and
                                        // the typed code and its display are emptied before the
                                        // entry is added first.
                                        activity.uiHandler.removeCallbacks(activity.clearInputRunnable);
                                        activity.songCodeInput = "";
                                        LyricsBar inputDisplay = activity.infoBar;
                                        if (inputDisplay != null) {
                                            inputDisplay.setInputText("", "", "");
                                        }
                                        activity.addSongFirst(found);
                                    }
                                }
                                break;
                            }
                            default:
                                try {
                                    // Every label not handled above is a single digit, so this
                                    // passes 0 to 9; the catch only matters if the table gains
                                    // other labels.
                                    listener.onKeyPress(Integer.parseInt(label));
                                } catch (NumberFormatException e) { 
                                    // Ignore non-number labels
                                }
                                break;
                        }
                    }
                }
                // Pressed state is cleared on every up, whether or not a key fired.
                pressedRow = -1; 
                pressedColumn = -1;
                invalidate();
                return true;
                
            case MotionEvent.ACTION_CANCEL:
                pressedRow = -1;
                pressedColumn = -1;
                invalidate();
                return true;
        }
        // Other actions, such as a second finger going down, fall through to the default View
        // handling.
        return super.onTouchEvent(event);
    }

    @Override
    public final boolean performClick() {
        return super.performClick();
    }

    public void setListener(KeypadCallback listener) {
        this.listener = listener;
    }
}
