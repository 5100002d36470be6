package unnamed;

import androidx.media3.common.Timeline;

/** A playlist's timeline: the timelines of its items, in playlist order, one after another. */
public abstract class ArrayTimeline extends Timeline {
    public Timeline[] timelines;
}
