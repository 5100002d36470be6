/*
 * Holds a segment list, a start and a duration, and derives the end time from them.
 */
package unnamed;

import java.util.List;

public final class SegmentWindow {
    public final ImmutableArray segments;
    public final long startUs;
    public final long durationUs;
    public final long endUs;

    public SegmentWindow(List segments, long startUs, long durationUs) {
        this.segments = ImmutableArray.copyOf(segments);
        this.startUs = startUs;
        this.durationUs = durationUs;
        // If either input equals -9,223,372,036,854,775,807, the end takes that value too;
        // otherwise a start of 2,000,000 plus a duration of 3,000,000 gives 5,000,000.
        if (startUs != -9_223_372_036_854_775_807L
                && durationUs != -9_223_372_036_854_775_807L) {
            this.endUs = startUs + durationUs;
        } else {
            this.endUs = -9_223_372_036_854_775_807L;
        }
    }
}
