package unnamed;

import android.view.View;
import android.widget.SeekBar;

/**
 * A gain shortcut button of the Mic Input Gain dialog: moves the seek bar to the step's gain,
 * which also updates the gain text through its listener.
 */
public final class GainButtonClickListener implements View.OnClickListener {
    public final int gainStep;
    public final int kind;
    public final SeekBar seekBar;

    public GainButtonClickListener(int gainStep, int kind, SeekBar seekBar) {
        this.gainStep = gainStep;
        this.kind = kind;
        this.seekBar = seekBar;
    }

    @Override
    public final void onClick(View view) {
        // Inverse of gain = p * 25 + 25.
        seekBar.setProgress((gainStep - 25) / 25);
    }
}
