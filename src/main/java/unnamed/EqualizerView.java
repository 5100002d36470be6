/*
 * Draws and edits a ten-band graphic equalizer with gains from -15 to +15 in 0.5 steps, driven by
 * touch or a D-pad. A single selectedIndex walks a row of thirteen targets: the BACK button, the
 * preset button, the ten bands and RESET. onDraw recomputes the layout on every frame into fields
 * that onTouchEvent and yToGain later read, so hit tests only line up after a draw. Edits go
 * through onGainsChanged, which saves the gains, asks the MIDI engine reached through the listener
 * to reapply effects, and redraws.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

public final class EqualizerView extends View {
    private static final int BOOST_COLOR = -14235942;
    private static final int CUT_COLOR = -1294214;
    /**
     * The range is symmetric, and yToGain and gainToY hard-code its 30-unit span, so changing
     * these limits alone would misplace the bars.
     */
    private static final float MAX_GAIN = 15.0F;
    private static final float MIN_GAIN = -15.0F;

    public final RectF backRect = new RectF();
    public final RectF presetRect = new RectF();
    public final RectF resetRect = new RectF();

    public final Paint paint = new Paint(1);

    /**
     * Gain per band, in the band order of AudioSettings.EQ_BAND_FREQUENCIES used for the labels,
     * kept within MIN_GAIN..MAX_GAIN.
     */
    public final float[] gains = new float[10];

    /**
     * Selection over thirteen targets: 0 is BACK, 1 is the preset button, 2 to 11 are bands 0 to
     * 9, and 12 is RESET; it starts on the first band.
     */
    public int selectedIndex = 2;
    /**
     * Index into AudioSettings.EQ_PRESETS that matches the current gains, or -1 when they are
     * shown as Manual.
     */
    public int presetIndex = -1;
    /**
     * These layout values are written by onDraw and read by touch handling and the gain/y mapping.
     */
    public float barLeft;
    public float barRight;
    public float controlsBottom;
    public float sliderTop;
    public float sliderBottom;
    /**
     * Band being dragged since ACTION_DOWN, or -1 when the touch began outside the bands or has
     * ended.
     */
    public int touchedBand = -1;

    /**
     * Scratch rectangle reused in onDraw for each band's highlight, track and gain bar.
     */
    public final RectF bandRect = new RectF();

    public EqualizerListener listener;
    public Runnable closeAction;

    public final Typeface normalTypeface;

    public final Typeface boldTypeface;

    public int accentColor = BOOST_COLOR;
    public int negativeColor = CUT_COLOR;
    public int selectedTextColor = -1;
    public int gridLineColor = -6311741;
    public int labelColor = -9469546;
    public int trackColor = -15459797;
    public int selectedTrackColor = -14009766;

    public EqualizerView(Context context) {
        super(context);
        setFocusable(true);
        setClickable(true);
        this.normalTypeface = Assertions.getTypeface(context);
        this.boldTypeface = Typeface.create(this.normalTypeface, 1);
        this.paint.setTypeface(this.normalTypeface);
        // Gains load before the first draw, so the first preset label already reflects the saved
        // state.
        loadSavedGains();
    }

    public static int dimColor(int color, float amount) {
        // Interpolate each channel toward white
        float keep = 1.0F - amount;
        float add = 255.0F * amount;
        // With amount 0.25 a channel of 0 becomes 0 * 0.75 + 63.75, truncated to 63, while 255
        // stays 255; the alpha byte is forced to opaque.
        int red = (int) ((((color >> 16) & 0xFF) * keep) + add);
        int green = (int) ((((color >> 8) & 0xFF) * keep) + add);
        int blue = (int) (((color & 0xFF) * keep) + add);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    public static int withAlpha(int color, int alpha) {
        // Replaces the top byte, so any alpha already in color is dropped; e.g. alpha 192 gives an
        // alpha byte of 0xC0.
        return (alpha << 24) | (color & 0xFFFFFF);
    }

    /**
     * Up (direction 1) on the preset button steps to the previous preset and down to the next; on
     * a band each press moves the gain by 0.5 through setBandGain, which clamps; on BACK or RESET
     * nothing happens.
     */
    public final void moveSelection(int direction) {
        if (selectedIndex == 1) {
            shiftPreset(direction > 0 ? -1 : 1);
        } else if (selectedIndex >= 2 && selectedIndex < 12) {
            int band = selectedIndex - 2;
            setBandGain(band, gains[band] + (0.5F * direction));
        }
    }

    public final void onGainsChanged() {
        AudioSettings.setEqGains(getContext(), gains);
        if (listener != null) {
            // The listener is cast to ThemeSettingListener to reach its host's pitch source and
            // then its MIDI engine, so only that implementation may be passed to setListener; when
            // any link is null the effects are not reapplied, but the gains are already saved.
            PitchSource source = ((ThemeSettingListener) listener).host.pitchSource;
            if (source != null) {
                BassMidiEngine engine = ((PitchSourceAdapter) source).owner.midiEngine;
                if (engine != null) {
                    engine.applyEffects();
                }
            }
        }
        invalidate();
    }

    public final float yToGain(float y) {
        // Height is at least 1 to avoid dividing by zero before layout. Example: sliderTop 100,
        // sliderBottom 400 and y 175 give 0.25 and a gain of 15 - 7.5 = 7.5; touches above or
        // below the track clamp to +15 or -15.
        float height = Math.max(1.0F, sliderBottom - sliderTop);
        float clamped = Math.max(0.0F, Math.min(1.0F, (y - sliderTop) / height));
        return MAX_GAIN - (clamped * 30.0F);
    }

    public final void drawButton(Canvas canvas, RectF rect, String label, boolean selected, boolean focused, int color, float density) {
        paint.setStyle(Paint.Style.FILL);
        int trackColor = selected ? selectedTrackColor : this.trackColor;
        paint.setColor(withAlpha(trackColor, selected ? 224 : 192));
        float radius = 8.0F * density;
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        // The outline is thick and white only on the selected button while the view has focus.
        paint.setStrokeWidth((selected && focused ? 2.0F : 1.0F) * density);
        paint.setColor((selected && focused) ? -1 : withAlpha(color, 153));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(boldTypeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Assertions.spToPx(getContext(), 12.0F));
        paint.setColor(selected ? selectedTextColor : dimColor(color, 0.25F));
        // Shrink text to fit within padding
        float maxWidth = rect.width() - (10.0F * density);
        float textWidth = paint.measureText(label);
        // Size scales by room over measured width, e.g. 120px of text in 90px of room shrinks to
        // 75%; the positive check guards the division.
        if (textWidth > maxWidth && textWidth > 0.0F) {
            paint.setTextSize(paint.getTextSize() * maxWidth / textWidth);
        }
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // to centre the glyphs vertically in the rect.
        float baseline = rect.centerY() - ((paint.descent() + paint.ascent()) / 2.0F);
        canvas.drawText(label, rect.centerX(), baseline, paint);
    }

    public final int findPresetIndex() {
        // Scans all thirteen presets and returns the first whose ten gains each lie within 0.01 of
        // the current ones, or -1 when none matches; EQ_PRESETS must hold at least thirteen
        // entries of ten floats.
        for (int i = 0; i < 13; ++i) {
            float[] preset = (float[]) AudioSettings.EQ_PRESETS[i].second;
            boolean matches = true;
            for (int band = 0; band < 10; ++band) {
                if (Math.abs(preset[band] - gains[band]) > 0.01F) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Up and down change the selected target's value, while left and right move the selection,
     * stopping at 0 and 12 rather than wrapping; false is returned only for other directions.
     */
    public final boolean handleDpadKey(int direction) {
        switch (direction) {
            case View.FOCUS_UP:
                moveSelection(1);
                return true;
            case View.FOCUS_DOWN:
                moveSelection(-1);
                return true;
            case View.FOCUS_LEFT:
                if (selectedIndex > 0) {
                    --selectedIndex;
                    invalidate();
                }
                return true;
            case View.FOCUS_RIGHT:
                if (selectedIndex < 12) {
                    ++selectedIndex;
                    invalidate();
                }
                return true;
            default:
                return false;
        }
    }

    public final void loadSavedGains() {
        float[] saved = AudioSettings.getEqGains(getContext());
        for (int i = 0; i < 10; ++i) {
            // Saved values are clamped to the slider range; the array from getEqGains must hold at
            // least ten entries.
            gains[i] = Math.max(MIN_GAIN, Math.min(MAX_GAIN, saved[i]));
        }
        // Loading does not call onGainsChanged, so nothing is saved back or reapplied to the
        // engine here.
        presetIndex = findPresetIndex();
        selectedIndex = 2;
        invalidate();
    }

    public final void setBandGain(int band, float value) {
        // Snaps to the nearest 0.5 step, e.g. 3.26 / 0.5 = 6.52 rounds to 7, giving 3.5, before
        // clamping.
        float rounded = Math.round(value / 0.5F) * 0.5F;
        float clamped = Math.max(MIN_GAIN, Math.min(MAX_GAIN, rounded));
        // An unchanged value returns early, so repeated drag events at the same step neither save
        // nor redraw.
        if (clamped == gains[band]) {
            return;
        }
        gains[band] = clamped;
        // Any manual band edit shows Manual, even if the new gains happen to equal a preset.
        presetIndex = -1;
        onGainsChanged();
    }

    public final void shiftPreset(int delta) {
        int presetCount = 13;
        // From Manual the start is picked so the first step lands on an end: forward goes to
        // preset 0, backward to preset 12.
        int current = presetIndex < 0
                ? (delta > 0 ? -1 : 0)
                : presetIndex;
        // Adding the count before the second modulo keeps negative sums in range, e.g. current 0
        // and delta -1 give (-1 % 13 + 13) % 13 = 12, and current 12 with delta 1 wraps to 0.
        int next = ((current + delta) % presetCount + presetCount) % presetCount;
        float[] preset = (float[]) AudioSettings.EQ_PRESETS[next].second;
        for (int i = 0; i < 10; ++i) {
            gains[i] = Math.max(MIN_GAIN, Math.min(MAX_GAIN, preset[i]));
        }
        presetIndex = next;
        onGainsChanged();
    }

    public final float gainToY(float gain) {
        // Position runs from 0 at +15 to 1 at -15, e.g. gain 0 gives 0.5, and
        // MiscUtils.interpolate places it between the slider ends.
        float position = (MAX_GAIN - gain) / 30.0F;
        return MiscUtils.interpolate(sliderBottom, sliderTop, position, sliderTop);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Context context = getContext();
        float width = getWidth();
        float height = getHeight();
        // Before the view is measured nothing is drawn, and the layout fields keep their previous
        // values.
        if (width <= 0.0F || height <= 0.0F) {
            return;
        }

        float density = Assertions.dpToPx(context, 1.0F);
        float padding = 4.0F * density;
        boolean focused = hasFocus();

        // Button height is 17% of the view, kept between 30 and 44 dp; e.g. at density 2 and 400px
        // tall, 68px lies between 60 and 88.
        float buttonHeight = Math.max(30.0F * density, Math.min(44.0F * density, 0.17F * height));
        float resetWidth = Math.min(84.0F * density, 0.26F * width);
        float spacing = 6.0F * density;
        float presetWidth = Math.min(76.0F * density, 0.22F * width);

        backRect.set(padding, padding, padding + presetWidth, padding + buttonHeight);
        // The preset button takes whatever width is left between BACK and RESET, with spacing on
        // each side.
        presetRect.set(padding + presetWidth + spacing, padding, width - padding - resetWidth - spacing, padding + buttonHeight);
        resetRect.set(width - padding - resetWidth, padding, width - padding, padding + buttonHeight);
        controlsBottom = padding + buttonHeight + spacing;

        drawButton(canvas, backRect, "‹ BACK", selectedIndex == 0, focused, accentColor, density);
        // The preset label is the first element of the EQ_PRESETS pair at presetIndex, or Manual
        // when that index is -1.
        drawButton(canvas, presetRect, "PRESET: " + (presetIndex < 0 ? "Manual" : (String) AudioSettings.EQ_PRESETS[presetIndex].first), selectedIndex == 1, focused, accentColor, density);
        drawButton(canvas, resetRect, "RESET", selectedIndex == 12, focused, negativeColor, density);

        barLeft = padding;
        barRight = width - padding;
        float bandWidth = (barRight - barLeft) / 10.0F;

        float gainLabelY = controlsBottom + (14.0F * density);
        sliderTop = gainLabelY + spacing;
        float freqLabelHeight = 16.0F * density;
        sliderBottom = height - padding - freqLabelHeight - padding;
        // Keeps at least 20 dp of track even when the view is too short for the full layout.
        if (sliderBottom - sliderTop < 20.0F * density) {
            sliderBottom = sliderTop + 20.0F * density;
        }
        // Gain 0 is the baseline that bars grow from, up for boosts and down for cuts; the fainter
        // lines below mark +10 and -10.
        float zeroY = gainToY(0.0F);

        // Horizontal guide lines
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1.0F, density));
        paint.setColor(withAlpha(gridLineColor, 112));
        canvas.drawLine(barLeft, zeroY, barRight, zeroY, paint);
        paint.setColor(withAlpha(labelColor, 64));
        canvas.drawLine(barLeft, gainToY(10.0F), barRight, gainToY(10.0F), paint);
        canvas.drawLine(barLeft, gainToY(-10.0F), barRight, gainToY(-10.0F), paint);

        for (int band = 0; band < 10; ++band) {
            float centerX = barLeft + (band + 0.5F) * bandWidth;
            boolean selected = selectedIndex == band + 2;

            if (selected) {
                // The highlight spans 96% of the band's width from the controls row down to the
                // bottom padding, drawn brighter and outlined only while focused.
                bandRect.set(centerX - bandWidth * 0.48F, controlsBottom, centerX + bandWidth * 0.48F, height - padding);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(withAlpha(selectedTrackColor, focused ? 176 : 96));
                float cornerRadius = 8.0F * density;
                canvas.drawRoundRect(bandRect, cornerRadius, cornerRadius, paint);
                if (focused) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(2.0F * density);
                    paint.setColor(-1);
                    canvas.drawRoundRect(bandRect, cornerRadius, cornerRadius, paint);
                }
            }

            float trackHalfWidth = padding / 2.0F;
            bandRect.set(centerX - trackHalfWidth, sliderTop, centerX + trackHalfWidth, sliderBottom);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(withAlpha(trackColor, 255));
            canvas.drawRoundRect(bandRect, trackHalfWidth, trackHalfWidth, paint);

            float gainY = gainToY(gains[band]);
            // The bar spans the zero line and the gain's y in whichever order they fall, so a cut
            // draws downward in negativeColor.
            bandRect.set(centerX - trackHalfWidth, Math.min(zeroY, gainY), centerX + trackHalfWidth, Math.max(zeroY, gainY));
            paint.setColor(gains[band] >= 0.0F ? accentColor : negativeColor);
            canvas.drawRect(bandRect, paint);

            float dotRadius = (selected ? 8.0F : 6.5F) * density;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(selected ? -1 : dimColor(accentColor, 0.35F));
            canvas.drawCircle(centerX, gainY, dotRadius, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(selected ? boldTypeface : normalTypeface);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(Math.min(bandWidth * 0.4F, Assertions.spToPx(context, 11.0F)));
            paint.setColor(selected ? selectedTextColor : gridLineColor);
            float gain = gains[band];
            // Whole gains print without decimals and halves with one decimal in the US locale, so
            // the separator is always a dot; positives get a plus sign, e.g. 3.5 shows +3.5, -2
            // shows -2 and 0 shows 0.
            String gainText = gain == 0.0F ? "0" : (gain > 0.0F ? "+" : "") + (gain == (int) gain
                    ? String.valueOf((int) gain)
                    : String.format(Locale.US, "%.1f", gain));
            canvas.drawText(gainText, centerX, gainLabelY - 2.0F * density, paint);

            paint.setTextSize(Math.min(bandWidth * 0.38F, Assertions.spToPx(context, 10.0F)));
            paint.setColor(selected ? selectedTextColor : labelColor);
            float freq = AudioSettings.EQ_BAND_FREQUENCIES[band];
            // Frequencies under 1000 print as whole hertz, exactly 1000 as 1k, and higher ones as
            // a truncated thousands count followed by k, e.g. 16000 gives 16.
            String freqText = freq < 1000.0F
                    ? String.valueOf((int) freq)
                    : (freq == 1000.0F ? "1k" : MiscUtils.appendIntAndString(new StringBuilder(), (int) (freq / 1000.0F), "k"));
            canvas.drawText(freqText, centerX, height - padding - 3.0F * density, paint);
        }

        // drawButton and the selected band's labels leave the bold typeface set, so the normal one
        // is restored for the next frame.
        paint.setTypeface(normalTypeface);
    }

    @Override
    public final void onFocusChanged(boolean gainFocus, int direction, Rect previousRect) {
        super.onFocusChanged(gainFocus, direction, previousRect);
        // Focus changes the highlight and outlines drawn in onDraw, so a redraw is needed.
        invalidate();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return handleDpadKey(View.FOCUS_UP);
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return handleDpadKey(View.FOCUS_DOWN);
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return handleDpadKey(View.FOCUS_LEFT);
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return handleDpadKey(View.FOCUS_RIGHT);
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                // Only the first press acts, so holding the key does not keep cycling presets or
                // calling the close action.
                if (event.getRepeatCount() == 0) {
                    if (selectedIndex == 0) {
                        if (closeAction != null) {
                            closeAction.run();
                        }
                    } else if (selectedIndex == 1) {
                        shiftPreset(1);
                    } else if (selectedIndex == 12) {
                        // Reset writes the gains directly rather than through setBandGain, then
                        // looks the flat curve up among the presets so a matching preset's name
                        // shows instead of Manual.
                        for (int band = 0; band < 10; ++band) {
                            gains[band] = 0.0F;
                        }
                        presetIndex = findPresetIndex();
                        onGainsChanged();
                    } else {
                        // On a band, the key sets that band back to 0.
                        setBandGain(selectedIndex - 2, 0.0F);
                    }
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the releases of the same keys onKeyDown handles, so they never reach the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops parent views from intercepting the rest of this gesture, which keeps a
                    // band drag from being taken over.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                touchedBand = -1;
                // Buttons act on press, not release; touches elsewhere in the controls row do
                // nothing.
                if (backRect.contains(x, y)) {
                    selectedIndex = 0;
                    if (closeAction != null) {
                        closeAction.run();
                    }
                } else if (presetRect.contains(x, y)) {
                    selectedIndex = 1;
                    shiftPreset(1);
                } else if (resetRect.contains(x, y)) {
                    selectedIndex = 12;
                    for (int band = 0; band < 10; ++band) {
                        gains[band] = 0.0F;
                    }
                    presetIndex = findPresetIndex();
                    onGainsChanged();
                } else if (y >= controlsBottom && x >= barLeft && x <= barRight) {
                    // The band is the x offset divided by the band width, clamped to 0..9; e.g.
                    // barLeft 8, barRight 808 and x 250 give 242 / 80 = 3.02, so band 3.
                    touchedBand = Math.max(0, Math.min(9, (int) ((x - barLeft) / ((barRight - barLeft) / 10.0F))));
                    selectedIndex = touchedBand + 2;
                    setBandGain(touchedBand, yToGain(y));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging keeps editing the band chosen at ACTION_DOWN even if the finger slides
                // sideways into another band.
                if (touchedBand >= 0) {
                    setBandGain(touchedBand, yToGain(y));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (touchedBand >= 0) {
                    // A finished band drag reports a click for accessibility; button taps do not.
                    super.performClick();
                }
                touchedBand = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // After ending the drag, cancel falls through to the default return.
                touchedBand = -1;
            default:
                return true;
        }
    }

    @Override
    public final boolean performClick() {
        return super.performClick();
    }

    public void setCloseAction(Runnable closeAction) {
        this.closeAction = closeAction;
    }

    public void setListener(EqualizerListener listener) {
        this.listener = listener;
    }
}
