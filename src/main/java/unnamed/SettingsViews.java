/*
 * Builds settings-screen rows in code: section headers, captions, tables, choice rows and slider
 * rows. A choice row shows the option from hold picked by getChoiceIndex from the score_settings
 * preferences and passes clicks to ChoiceClickListener. A slider row maps a min to max range onto
 * SeekBar steps and passes changes to SeekBarPrefListener. Every choice row, and the
 * pitch_offset_ms slider, adds a binding to the shared choiceBindings list.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivotro.android.SettingsActivity;

import java.util.ArrayList;

public abstract class SettingsViews {

    /**
     * Static, so shared by every screen built; it holds a ChoiceBinding per choice row and a
     * SliderBinding for the pitch_offset_ms slider, and this class only adds to it.
     */
    public static final ArrayList choiceBindings = new ArrayList();

    public static LinearLayout createChoiceRow(SettingsActivity activity, Context ctx, String title, String desc, String where, String[] hold) {
        LinearLayout ll = new LinearLayout(ctx);
        ll.setOrientation(1);
        ll.setPadding(0, UiHelper.toPx(activity, 10), 0, UiHelper.toPx(activity, 6));
        ll.setFocusable(true);
        ll.setClickable(true);
        // If resolving the theme's selectable background fails, the error is swallowed and the row
        // keeps its default background.
        try {
            TypedValue tv = new TypedValue();
            Context h = ll.getContext();
            if (h.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, tv, true)) {
                ll.setBackgroundResource(tv.resourceId);
            }
        } catch (Throwable th) {
        }

        TextView name = new TextView(ctx);
        name.setText(title);
        name.setTextSize(16f);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        TextView val = new TextView(ctx);
        // hold needs an entry for every index getChoiceIndex can return; only some keys are
        // clamped, so for the rest a stored index past the end of the array throws.
        val.setText(hold[getChoiceIndex(activity, where)]);
        val.setTextSize(15f);
        val.setTextColor(AppUtils.getContrastingPrimary(ctx));
        TextView sub = new TextView(ctx);
        sub.setText(desc);
        sub.setTextSize(13f);

        sub.setAlpha(0.75f);
        ll.addView(name);
        ll.addView(val);
        ll.addView(sub);
        choiceBindings.add(new ChoiceBinding(val, hold, activity, where));
        ll.setOnClickListener(new ChoiceClickListener(activity, title, hold, where));
        return ll;
    }

    /**
     * Every key reads score_settings. Four pitch keys default to 1 and are clamped, pitch_filter
     * to 0..3 and the others to 0..2; strict octave maps its boolean to 0 or 1; voice range,
     * smoothing and window come from PitchSettings; any other key is read raw with default 0.
     */
    public static int getChoiceIndex(Activity a, String where) {
        if (where.equals("pitch_strict_octave")) {
            boolean strict = a.getSharedPreferences("score_settings", 0).getBoolean("pitch_strict_octave", false);
            return (strict ? 1 : 0);
        } else if (where.equals("pitch_voice_range")) {
            return PitchSettings.getVoiceRange(a);
        } else if (where.equals("pitch_smoothing")) {
            return PitchSettings.getSmoothing(a);
        } else if (where.equals("pitch_window")) {
            return PitchSettings.getWindow(a);
        } else if (where.equals("pitch_low_boost")) {
            return PitchSettings.clamp(a.getSharedPreferences("score_settings", 0).getInt("pitch_low_boost", 1), 0, 2);
        } else if (where.equals("pitch_certainty")) {
            return PitchSettings.clamp(a.getSharedPreferences("score_settings", 0).getInt("pitch_certainty", 1), 0, 2);
        } else if (where.equals("pitch_octave_check")) {
            return PitchSettings.clamp(a.getSharedPreferences("score_settings", 0).getInt("pitch_octave_check", 1), 0, 2);
        } else if (where.equals("pitch_filter")) {
            return PitchSettings.clamp(a.getSharedPreferences("score_settings", 0).getInt("pitch_filter", 1), 0, 3);
        } else {
            return a.getSharedPreferences("score_settings", 0).getInt(where, 0);
        }
    }

    /**
     * Worked: unit " c", v 5 and pitch_trim_cents give "+5 c", while 0 gives "0 c" and -5 gives
     * "-5 c". The unit is appended with no space added. The "note" unit instead shows the note
     * name and its frequency.
     */
    public static String formatValue(String unit, int v, String where) {
        if ("note".equals(unit)) {
            return NoteNames.noteName(v) + "  (" + PitchSettings.midiToHz(v) + " Hz)";
        }

        boolean signed = where.equals("pitch_trim_cents") || where.startsWith("pitch_reg_");
        return (signed && v > 0 ? "+" : "") + v + unit;
    }

    public static TextView createSectionHeader(Context ctx, String text) {
        TextView tv = new TextView(ctx);
        tv.setText(text);
        tv.setTextSize(13f);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setTextColor(AppUtils.getContrastingPrimary(ctx));
        // Padding is 16 dp above and 2 dp below, scaled by screen density and rounded to whole
        // pixels.
        float d = ctx.getResources().getDisplayMetrics().density;
        tv.setPadding(0, Math.round(16 * d), 0, Math.round(2 * d));
        return tv;
    }

    public static TextView createCaption(Context ctx, String text) {
        TextView tv = new TextView(ctx);
        tv.setText(text);
        tv.setTextSize(14f);

        float d = ctx.getResources().getDisplayMetrics().density;
        tv.setPadding(0, Math.round(10 * d), 0, Math.round(6 * d));
        return tv;
    }

    public static String formatSigned(int v) {
        // Only positive values get a plus sign; 0 and negatives print as String.valueOf gives
        // them.
        return v > 0 ? Utils.appendInt("+", v) : String.valueOf(v);
    }

    public static LinearLayout createSliderRow(SettingsActivity a, Context ctx, String title, String desc, String where, int min, int max, int step, int initial, String unit) {
        LinearLayout col = new LinearLayout(ctx);
        col.setOrientation(1);
        col.setPadding(0, UiHelper.toPx(a, 10), 0, UiHelper.toPx(a, 4));

        LinearLayout head = new LinearLayout(ctx);
        TextView name = new TextView(ctx);
        name.setText(title);
        name.setTextSize(16f);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        // Width 0 with weight 1 lets the title take the spare width, pushing the value text to the
        // row's end.
        head.addView(name, new LinearLayout.LayoutParams(0, -2, 1));
        TextView val = new TextView(ctx);
        val.setTextSize(15f);
        val.setTextColor(AppUtils.getContrastingPrimary(ctx));
        head.addView(val);
        col.addView(head);

        SeekBar seek = new SeekBar(ctx);
        // Progress counts steps from min. Worked: min -200, max 200, step 10 gives 40 steps;
        // initial 35 becomes (35 + 200) / 10 = 23, integer division dropping the off-grid
        // remainder. step must not be 0.
        seek.setMax((max - min) / step);
        seek.setProgress((PitchSettings.clamp(initial, min, max) - min) / step);
        seek.setKeyProgressIncrement(1);
        val.setText(formatValue(unit, PitchSettings.clamp(initial, min, max), where));
        // A one-element array lets the listener and the SliderBinding share one mutable flag.
        boolean[] suppress = new boolean[]{false};
        seek.setOnSeekBarChangeListener(new SeekBarPrefListener(min, step, val, unit, where, suppress, a));
        // Only the pitch_offset_ms slider is added to choiceBindings.
        if (where.equals("pitch_offset_ms")) {
            choiceBindings.add(new SliderBinding(suppress, seek, a, min, step));
        }
        col.addView(seek, new LinearLayout.LayoutParams(-1, UiHelper.toPx(a, 40)));
        if (desc != null) {
            TextView sub = new TextView(ctx);
            sub.setText(desc);
            sub.setTextSize(13f);
            sub.setAlpha(0.75f);
            col.addView(sub);
        }
        return col;
    }

    /**
     * Row 0 and column 0 are bold. Column 0 is start-aligned with weight 1.8 and the rest
     * end-aligned with weight 1, so in a three-column row it gets 1.8 / 3.8 of the width. Rows may
     * differ in length.
     */
    public static LinearLayout createTable(Context ctx, String[][] cells) {
        LinearLayout t = new LinearLayout(ctx);
        t.setOrientation(1);
        float d = ctx.getResources().getDisplayMetrics().density;
        for (int r = 0; r < cells.length; r++) {
            LinearLayout row = new LinearLayout(ctx);
            row.setOrientation(0);
            row.setPadding(0, Math.round(3 * d), 0, Math.round(3 * d));
            for (int c = 0; c < cells[r].length; c++) {
                TextView cell = new TextView(ctx);
                cell.setText(cells[r][c]);
                cell.setTextSize(13f);
                cell.setSingleLine(true);
                if (r == 0 || c == 0) {
                    cell.setTypeface(Typeface.DEFAULT_BOLD);
                }

                cell.setGravity(c == 0 ? Gravity.START : Gravity.END);
                row.addView(cell, new LinearLayout.LayoutParams(0, -2, c == 0 ? 1.8f : 1f));
            }
            t.addView(row);
        }
        return t;
    }
}
