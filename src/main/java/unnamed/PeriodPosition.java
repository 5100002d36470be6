package unnamed;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaSource;

/** Playback info: the timeline, the playing period and the position in it. */
public final class PeriodPosition {
    public Timeline timeline;
    public MediaSource.MediaPeriodId periodId;
    public long positionUs;
}
