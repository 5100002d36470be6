package unnamed;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Shows the gain of the Mic Input Gain seek bar while it moves: progress p is p * 25 + 25 percent.
 * Nothing is stored until Save.
 */
public final class GainSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView gainText;

    public GainSeekBarListener(TextView gainText) {
        this.gainText = gainText;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        gainText.setText(MivoTroUtil.formatGain(progress * 25 + 25));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
