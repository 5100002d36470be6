package unnamed;

import android.widget.SeekBar;
import android.widget.TextView;

import com.mivotro.android.SettingsActivity;

/**
 * A number row of the Pitch Detection dialog: shows the value (min + progress * step) and stores
 * it in score_settings under key, unless suppress is set. Moving a custom note switches the voice
 * range to Custom.
 */
public final class SeekBarPrefListener implements SeekBar.OnSeekBarChangeListener {
    public final int min;
    public final int step;
    public final TextView valueView;
    public final String unit;
    public final String key;
    public final boolean[] suppress;
    public final SettingsActivity activity;

    public SeekBarPrefListener(int min, int step, TextView valueView, String unit, String key, boolean[] suppress, SettingsActivity activity) {
        this.min = min;
        this.step = step;
        this.valueView = valueView;
        this.unit = unit;
        this.key = key;
        this.suppress = suppress;
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int value = min + progress * step;
        valueView.setText(SettingsViews.formatValue(unit, value, key));
        if (suppress[0]) {
            return;
        }
        if (key.equals("pitch_offset_ms")) {
            // Stored together with the detector delay it was measured with.
            PitchSettings.saveOffset(activity, value);
        } else {
            activity.getSharedPreferences("score_settings", 0).edit().putInt(key, value).apply();
        }
        if (key.equals("pitch_custom_low_note") || key.equals("pitch_custom_high_note")) {
            // Index 4 of voiceRangeLabels is Custom.
            activity.getSharedPreferences("score_settings", 0).edit().putInt("pitch_voice_range", 4).apply();
            for (Object binding : SettingsViews.choiceBindings) {
                ((Runnable) binding).run();
            }
        }
        PitchSettings.loadSettings(activity);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
