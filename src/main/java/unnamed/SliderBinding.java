package unnamed;

import android.widget.SeekBar;

import com.mivotro.android.SettingsActivity;

/**
 * Moves the timing offset row to the stored offset again; the offset follows the window and
 * smoothing choices. suppress keeps the row's listener from saving the value back.
 */
public final class SliderBinding implements Runnable {
    public final boolean[] suppress;
    public final SeekBar seekBar;
    public final SettingsActivity activity;
    public final int min;
    public final int step;

    public SliderBinding(boolean[] suppress, SeekBar seekBar, SettingsActivity activity, int min, int step) {
        this.suppress = suppress;
        this.seekBar = seekBar;
        this.activity = activity;
        this.min = min;
        this.step = step;
    }

    @Override
    public final void run() {
        suppress[0] = true;
        seekBar.setProgress((PitchSettings.getOffsetMs(activity) - min) / step);
        suppress[0] = false;
    }
}
