package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.mivotro.android.PlayerActivity;

/**
 * Keyboard-navigable control bar for key, tempo, and melody adjustments.
 *
 * <p>This view responds to touch events and D-pad (key) events. It displays
 * current key/tempo offsets and a melody level, and forwards changes to the
 * {@link PlayerActivity} behind the attached {@link MusicControlListener}.</p>
 *
 * <h2>Focus model</h2>
 * <ul>
 *   <li>The view is focusable, but not in touch mode.</li>
 *   <li>{@link #onKeyDown(int, android.view.KeyEvent)} handles DPAD/ENTER for
 *       navigation and value changes using {@link #selectedIndex}.</li>
 * </ul>
 *
 * <h2>Layout regions</h2>
 * Two -/+ panels and one melody panel:
 * <ul>
 * <li>KEY: -/+ controls</li>
 * <li>TEM: -/+ controls</li>
 * <li>MEL: cycles through LEVEL_LABELS</li>
 * </ul>
 */
public final class MusicControlView extends View {

  // ==================== Configuration ====================

  /** Melody level labels, indexed by {@link #melodyIndex}. */
  public static final String[] LEVEL_LABELS = {"OFF", "20", "40", "60", "80", "MAX"};

  // ==================== State ====================

  // Current key shift.
  public int keyShift = 0;

  // Current tempo adjustment.
  public int tempoShift = 0;

  // Current melody level index into LEVEL_LABELS.
  public int melodyIndex = 0;

  // Optional listener to notify when values change.
  public MusicControlListener listener;

  // ==================== Drawing resources ====================

  // Gradient for the main panel backgrounds.
  public final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  // Subtle outline for panels.
  public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  // Main text (values and labels).
  public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  // Black stroke for text to improve contrast.
  public final Paint textStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  // Divider lines inside each panel.
  public final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  // Scratch rect reused across draws.
  public final RectF cellRect = new RectF();

  // 0=key-, 1=key+, 2=tempo-, 3=tempo+, 4=melody
  public int selectedIndex = 0;

  // ==================== Construction & configuration ====================

   /**
   * Constructs the control view and initializes paints, font, and focus behavior.
   *
   * @param context Hosting context for resources and display metrics.
   */
  public MusicControlView(Context context) {
    super(context);
    Context ctx = getContext();

    // Enable key handling and use system focus.
    setFocusable(true);
    // Touch does not take focus, so the highlight shows only under D-pad focus, since onDraw
    // checks isFocused.
    setFocusableInTouchMode(false);

    // Pull typeface and scale dimensions using repo helper utilities.
    Typeface face = DisplayUtils.getTypeface(ctx);
    // Fill and stroke paints must share size, typeface and alignment, or the outline drifts from
    // the glyphs.
    float txtSize = DisplayUtils.spToPx(ctx, 18f);

    // Configure main text paint.
    textPaint.setColor(Color.WHITE);
    textPaint.setTextSize(txtSize);
    textPaint.setTypeface(face);
    textPaint.setTextAlign(Paint.Align.CENTER);

    // Configure stroke (outline) paint for text.
    textStrokePaint.setColor(Color.BLACK);
    textStrokePaint.setTextSize(txtSize);
    textStrokePaint.setTypeface(face);
    textStrokePaint.setTextAlign(Paint.Align.CENTER);
    textStrokePaint.setStyle(Paint.Style.STROKE);
    textStrokePaint.setStrokeWidth(
        DisplayUtils.dpToPx(ctx, 1.8f * DisplayUtils.getScale(ctx)));

    // Border stroke around panels.
    borderPaint.setColor(Color.argb(80, 255, 255, 255));
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(
        DisplayUtils.dpToPx(ctx, 1.0f * DisplayUtils.getScale(ctx)));

    // Divider lines that mark the -/+ zones of each panel.
    dividerPaint.setColor(Color.argb(60, 255, 255, 255));
    dividerPaint.setStrokeWidth(
        DisplayUtils.dpToPx(ctx, 1.5f * DisplayUtils.getScale(ctx)));

    // Attach focus change listener.
    setOnFocusChangeListener(new FocusDispatcher(5, this));
  }

  // ==================== Value adjusters ====================

  /**
   * Shifts the key by the given delta of steps.
   *
   * <p>Values are clamped to +/-8. When a {@link MusicControlListener} is
   * attached, the new value is propagated to its {@link PlayerActivity}.
   * The view then redraws.</p>
   *
   * @param delta Number of steps to apply (can be negative).
   */
  public final void adjustKey(int delta) {
    // Clamped to -8..8; for example 7 + 3 gives 8. The listener must be an ActivityCommandHandler,
    // or the cast throws.
    keyShift = Math.max(-8, Math.min(8, keyShift + delta));
    if (listener != null) {
      // Apply to activity state; it talks to the playback controller.
      PlayerActivity act = ((ActivityCommandHandler) listener).activity;
      // The activity keeps the value even when no playbackController exists yet.
      act.keyShift = keyShift;
      if (act.playbackController != null) {
        act.playbackController.setKeyShift(keyShift);
      }
    }
    invalidate();
  }

  /**
   * Adjusts tempo by the given delta of steps.
   *
   * <p>Values are clamped to +/-8 steps. If a player is available, the
   * playback speed is synchronized via {@link PlayerActivity}. The view then
   * redraws.</p>
   *
   * @param delta Number of tempo steps to apply (can be negative).
   */
  public final void adjustTempo(int delta) {
    // Same -8..8 clamp as adjustKey.
    tempoShift = Math.max(-8, Math.min(8, tempoShift + delta));
    if (listener != null) {
      PlayerActivity act = ((ActivityCommandHandler) listener).activity;
      act.tempoShift = tempoShift;
      if (act.playbackController != null) {
        act.playbackController.setTempoShift(tempoShift);
        // If a video player exists, match its speed to tempo.
        if (act.videoPlayer != null) {
          // The video speed follows the tempo only when both the controller and the video player
          // exist.
          float speed = (float)
              MidiController.tempoFactor(tempoShift);
          act.videoPlayer.setPlaybackSpeed(speed);
        }
      }
    }
    invalidate();
  }

  // ==================== Rendering helpers ====================

  /**
   * Draws a panel with a label and -/+ hit areas.
   *
   * <p>The left and right quarters of the panel are the decrement and
   * increment zones; the middle shows the label. The zone whose selection
   * index equals {@code value} is highlighted.</p>
   *
   * @param canvas Target canvas (in view coordinates).
   * @param x Left edge in pixels.
   * @param y Top edge in pixels.
   * @param w Panel width in pixels.
   * @param h Panel height in pixels.
   * @param label Text drawn in the middle (e.g., "KEY: 0").
   * @param value Selected index, or -1 when nothing is selected.
   * @param highlightLow Selection index of the decrement zone.
   * @param highlightHigh Selection index of the increment zone.
   * @param gradStart Panel gradient start color.
   * @param gradEnd Panel gradient end color.
   * @param textColor Main label text color.
   */
  public final void drawCell(Canvas canvas, float x, float y, float w, float h,
                        String label, int value,
                        int highlightLow, int highlightHigh,
                        int gradStart, int gradEnd, int textColor) {
    Context ctx = getContext();
    float r = DisplayUtils.scaledDp(ctx, 8f);

    // Panel background with a vertical gradient.
    cellRect.set(x, y, x + w, y + h);
    // A new gradient is built per call because each panel has its own bounds on the shared
    // gradientPaint.
    gradientPaint.setShader(new LinearGradient(
        cellRect.left, cellRect.top,
        cellRect.left, cellRect.bottom,
        gradStart, gradEnd, Shader.TileMode.CLAMP));
    canvas.drawRoundRect(cellRect, r, r, gradientPaint);

    // Outer border around the panel.
    canvas.drawRoundRect(cellRect, r, r, borderPaint);

    // Highlight overlay for the selected zone.
    if (value == highlightLow || value == highlightHigh) {
      Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      // Amber tint marks the selected zone.
      bandPaint.setColor(Color.argb(120, 255, 200, 0));
      bandPaint.setStyle(Paint.Style.FILL);

      // Choose left or right 25% band to fill.
      float bandLeft = (value == highlightLow)
          ? x
          : x + w * 0.75f;
      RectF bandRect = new RectF(
          bandLeft + 2, y + 2,
          bandLeft + w * 0.25f - 2, y + h - 2);
      canvas.drawRoundRect(bandRect, r, r, bandPaint);
    }

    // 25% and 75% column separators within the panel.
    float third1 = x + w * 0.25f;
    float third2 = x + w * 0.75f;
    float inset = ConversionUtils.dpToPixels(ctx, 12f, ctx);
    canvas.drawLine(third1, y + inset,
        third1, y + h - inset, dividerPaint);
    canvas.drawLine(third2, y + inset,
        third2, y + h - inset, dividerPaint);

    // Vertical centering for all text in this panel.
    float baseline = cellRect.centerY()
        - (textPaint.descent()
        + textPaint.ascent()) / 2;

    // Draw left "-" hit label.
    textPaint.setColor(Color.WHITE);
    float leftCenterX = x + w * 0.125f;
    // The stroke is drawn first, so the fill covers its inner half.
    canvas.drawText("-", leftCenterX, baseline, textStrokePaint);
    canvas.drawText("-", leftCenterX, baseline, textPaint);


    float midX = x + w * 0.5f;
    canvas.drawText(label, midX, baseline, textStrokePaint);
    // The color changes between stroke and fill, so only the fill takes textColor.
    textPaint.setColor(textColor);
    canvas.drawText(label, midX, baseline, textPaint);

    textPaint.setColor(Color.WHITE);
    float rightCenterX = x + w * 0.875f;
    canvas.drawText("+", rightCenterX, baseline, textStrokePaint);
    canvas.drawText("+", rightCenterX, baseline, textPaint);
  }

  // ==================== View callbacks ====================

  /**
   * Renders the three panels (KEY, TEM, MEL).
   *
   * <p>While focused, the selected zone is highlighted. Melody gradient is a
   * fixed green palette; the label reflects {@link #melodyIndex}.</p>
   */
  @Override
  public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    Context ctx = getContext();
    float w = getWidth();
    float h = getHeight();

    // Draw opaque black background.
    canvas.drawColor(Color.BLACK);

    // Layout metrics.
    float padding = DisplayUtils.scaledDp(ctx, 6f);
    float gap = ConversionUtils.dpToPixels(ctx, 8f, ctx);
    // Column width; the melody panel is 1.1 times as wide.
    float colWidth = (w - padding * 2f - gap * 2f) / 3.1f;
    float colHeight = h - padding * 2f;

    boolean focused = isFocused();

    // KEY panel
    drawCell(canvas,
        padding,
        padding,
        colWidth,
        colHeight,
        "KEY: " + keyShift,
        focused ? selectedIndex : -1,
        0,
        1,
        Color.parseColor("#BF360C"),
        Color.parseColor("#8E0000"),
        Color.parseColor("#FFB74D"));

    // TEM panel
    float tempoLeft = padding + colWidth + gap;
    drawCell(canvas,
        tempoLeft,
        padding,
        colWidth,
        colHeight,
        "TEM: " + tempoShift,
        focused ? selectedIndex : -1,
        2,
        3,
        Color.parseColor("#F57F17"),
        Color.parseColor("#BC5100"),
        Color.parseColor("#FFF176"));

    // Melody panel is slightly wider.
    float melLeft = padding + (colWidth + gap) * 2f;
    float melWidth = colWidth * 1.10f;

    // melodyIndex must stay in 0..5, or this lookup throws.
    String melText = "MEL: " + LEVEL_LABELS[melodyIndex];
    boolean melodySelected = focused && selectedIndex == 4;

    // Melody uses a fixed green gradient (separate from drawCell).
    int gradStart = Color.parseColor("#2E7D32");
    int gradEnd = Color.parseColor("#0D3D0D");
    int melTextColor = Color.parseColor("#A5D6A7");

    float r = DisplayUtils.scaledDp(ctx, 8f);
    cellRect.set(melLeft, padding, melLeft + melWidth, padding + colHeight);

    gradientPaint.setShader(new LinearGradient(
        cellRect.left, cellRect.top,
        cellRect.left, cellRect.bottom,
        gradStart, gradEnd, Shader.TileMode.CLAMP));
    canvas.drawRoundRect(cellRect, r, r, gradientPaint);
    canvas.drawRoundRect(cellRect, r, r, borderPaint);

    // The melody highlight fills the whole panel, not a quarter band.
    if (melodySelected) {
      Paint hp = new Paint(Paint.ANTI_ALIAS_FLAG);
      hp.setColor(Color.argb(120, 255, 220, 0));
      hp.setStyle(Paint.Style.FILL);
      canvas.drawRoundRect(cellRect, r, r, hp);
    }

    // Center label.
    float baseline = cellRect.centerY()
        - (textPaint.descent()
        + textPaint.ascent()) / 2;
    canvas.drawText(melText,
        cellRect.centerX(),
        baseline,
        textStrokePaint);
    textPaint.setColor(melTextColor);
    canvas.drawText(melText,
        cellRect.centerX(),
        baseline,
        textPaint);
  }

  /**
   * Handles D-pad navigation and activation keys.
   *
   * <p>LEFT/RIGHT move the selection (and wrap). ENTER/CENTER activate the
   * selected zone: key/tempo step down or up, and the melody panel advances
   * to the next level. Handled keys return {@code true}.</p>
   */
  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_LEFT:
        // Move selection left across 0..4 with wraparound.
        selectedIndex = (selectedIndex + 4) % 5;
        invalidate();
        return true;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        // Move selection right across 0..4 with wraparound.
        selectedIndex = (selectedIndex + 1) % 5;
        invalidate();
        return true;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
      case KeyEvent.KEYCODE_NUMPAD_ENTER:
        // Activate the current control: step key/tempo down or up,
        // or advance the melody level.
        switch (selectedIndex) {
          case 0: adjustKey(-1); break;
          case 1: adjustKey(1); break;
          case 2: adjustTempo(-1); break;
          case 3: adjustTempo(1); break;
          case 4:
            // Advance the melody level and propagate to the activity.
            melodyIndex = (melodyIndex + 1) % 6;
            if (listener != null) {
              PlayerActivity act =
                  ((ActivityCommandHandler) listener).activity;
              act.melodyLevel = melodyIndex;
              act.applyMelodyVolume();
              if (act.statusListener != null) {
                act.statusListener.show(
                    3, act.melodyLevel, "");
              }
            }
            invalidate();
            break;
        }
        // Activation keys are consumed whatever the selection.
        return true;
    }
    // Other keys fall through to default View handling.
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Handles simple tap interactions.
   *
   * <p>Taps on the left/right quarter of the KEY and TEM panels act as -/+
   * steps; the middle does nothing. For the melody column, any tap advances
   * the level. Down events are always consumed.</p>
   */
  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        float tx = event.getX();
        float w = getWidth();
        Context ctx = getContext();
        float padding = DisplayUtils.scaledDp(ctx, 6f);
        float gap = ConversionUtils.dpToPixels(ctx, 8f, ctx);
        // Same column width as onDraw; a layout change must update both.
        float third = (w - padding * 2f - gap * 2f) / 3.1f;

        // KEY panel region.
        if (tx >= padding && tx < padding + third) {
          float rel = tx - padding;
          // Left quarter = decrement, right quarter = increment, else no-op.
          if (rel < third * 0.25f) adjustKey(-1);
          else if (rel > third * 0.75f) adjustKey(1);
          return true;
        }

        // TEM panel region.
        float midStart = padding + third + gap;
        if (tx >= midStart && tx < midStart + third) {
          float rel = tx - midStart;
          if (rel < third * 0.25f) adjustTempo(-1);
          else if (rel > third * 0.75f) adjustTempo(1);
          return true;
        }

        // MEL panel region: cycle forward on any tap.
        float melStart = padding + (third + gap) * 2f;
        // The melody region runs to the right edge, including the right padding.
        if (tx >= melStart) {
          melodyIndex = (melodyIndex + 1) % 6;
          if (listener != null) {
            PlayerActivity act =
                ((ActivityCommandHandler) listener).activity;
            act.melodyLevel = melodyIndex;
            act.applyMelodyVolume();
            if (act.statusListener != null) {
              act.statusListener.show(3, act.melodyLevel, "");
            }
          }
          invalidate();
        }
        // Consuming ACTION_DOWN keeps the rest of the gesture routed to this view.
        return true;
    }
    return super.onTouchEvent(event);
  }

  // ==================== Public API ====================

  /**
   * Sets the listener for value changes.
   *
   * <p>Passing {@code null} detaches the current listener.</p>
   *
   * @param listener New listener, or {@code null} to clear.
   */
  public void setOnMusicControlListener(MusicControlListener listener) {
    // The adjusters cast the listener to ActivityCommandHandler, so other listener types throw on
    // the first change.
    this.listener = listener;
  }
}
