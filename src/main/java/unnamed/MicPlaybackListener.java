package unnamed;

import android.widget.CompoundButton;

/**
 * The "hear the microphone" box of the Test Microphone dialog. The capture worker reads the flag
 * when it starts, so a change applies from the next Start.
 */
public final class MicPlaybackListener implements CompoundButton.OnCheckedChangeListener {
    public final MicLevelMonitor monitor;

    public MicPlaybackListener(MicLevelMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        monitor.playbackEnabled = isChecked;
    }
}
