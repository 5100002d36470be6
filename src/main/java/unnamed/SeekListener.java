package unnamed;

import androidx.media3.ui.TimeBar;

import com.mivotro.android.ui.WavyTimeBar;

/**
 * While the user drags a WavyTimeBar it draws the drag position instead of the playback position.
 */
public final class SeekListener implements TimeBar.OnScrubListener {
    public final WavyTimeBar bar;

    public SeekListener(WavyTimeBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onScrubStart(TimeBar timeBar, long position) {
        bar.scrubbing = true;
        bar.scrubPosition = position;
        bar.invalidate();
    }

    @Override
    public final void onScrubMove(TimeBar timeBar, long position) {
        bar.scrubPosition = position;
        bar.invalidate();
    }

    @Override
    public final void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
        bar.scrubbing = false;
        bar.invalidate();
    }
}
