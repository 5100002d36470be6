package unnamed;

import androidx.media3.common.Timeline;

/** One playlist item as the player's application thread knows it: its latest timeline. */
public final class MediaPeriodHolder {
    public Timeline timeline;
}
