/*
 * Maps playback times to byte positions through two parallel lists, seeded with a single point
 * that puts time 0 at the second constructor argument. getSeekPoints searches the times and, when
 * the query falls between indexed points, pairs that entry with the next one. seekTo searches the
 * positions and returns the time at the same index. The first constructor argument serves as the
 * duration, the third is returned by getPosition, and getState returns the bitrate estimate.
 */
package unnamed;

import java.math.RoundingMode;

public final class TimeIndexSeekMap implements PlaybackClock {
    public final LongList positionsUs;
    public long durationUs;
    public final LongList timesUs;
    public final long startPositionUs;
    private final int seekPointCount = 3;
    public final int avgBitrate;

    public TimeIndexSeekMap(long positionUs, long durationUs, long startPositionUs) {
        // The first argument is kept as the duration, while the second becomes the position of
        // time 0.
        this.durationUs = positionUs;
        this.startPositionUs = startPositionUs;
        this.timesUs = new LongList(this.seekPointCount);
        this.positionsUs = new LongList(this.seekPointCount);
        this.timesUs.add(0L);
        this.positionsUs.add(durationUs);
        // A first argument of -9223372036854775807 skips the estimate. Example: an end position
        // 1,000,000 bytes past the time-0 position, times 8,000,000, over 4,000,000 gives
        // 2,000,000 bits per second. An unknown end (-1) gives a negative value, so no estimate.
        if (positionUs != -9223372036854775807L) {
            long bitrateEstimate = MathUtil.scaleLargeValue(startPositionUs - durationUs, 8000000L, positionUs, RoundingMode.HALF_UP);
            // The range check lets the cast to int keep the value unchanged; anything else stores
            // -2147483647.
            if (bitrateEstimate > 0L && bitrateEstimate <= 2147483647L) {
                this.avgBitrate = (int)bitrateEstimate;
            } else {
                this.avgBitrate = -2147483647;
            }
        } else {
            this.avgBitrate = -2147483647;
        }

    }

    // True when the given time lies within 100 ms of the last indexed time.
    public final boolean isNearEnd(long timeUs) {
        // Example: a last time of 5,000,000 and a query of 5,050,000 give 50,000, so true; any
        // query earlier than the last time is also true.
        return timeUs - this.timesUs.get(this.timesUs.size - 1) < 100000L;
    }

    @Override
    public final boolean isSeekable() {
        return true;
    }

    @Override
    public final long seekTo(long timelineTimeUs) {
        int ceilingIndex = MathUtil.binarySearchFloor(this.positionsUs, timelineTimeUs);
        long selectedTimeUs = this.timesUs.get(ceilingIndex);
        return selectedTimeUs;
    }

    @Override
    public final long getPosition() {
        return this.startPositionUs;
    }

    @Override
    public final SeekPoints getSeekPoints(long timeUs) {
        int ceilingTimeIndex = MathUtil.binarySearchFloor(this.timesUs, timeUs);
        long floorTimeUs = this.timesUs.get(ceilingTimeIndex);
        TimePosition tempPosition = new TimePosition(floorTimeUs, this.positionsUs.get(ceilingTimeIndex));
        TimePosition ceilingPosition = tempPosition;
        TimePosition floorPosition = tempPosition;
        // An exact hit or the last entry returns the same point twice. Otherwise, with times 0 and
        // 1,000,000 and index 0 for a query of 400,000, the ceiling becomes the entry at
        // 1,000,000.
        if (floorTimeUs != timeUs && ceilingTimeIndex != this.timesUs.size - 1) {
            ceilingTimeIndex++;
            ceilingPosition = new TimePosition(this.timesUs.get(ceilingTimeIndex), this.positionsUs.get(ceilingTimeIndex));
        }
        return new SeekPoints(floorPosition, ceilingPosition);
    }

    @Override
    public final int getState() {
        return this.avgBitrate;
    }

    @Override
    public final long getDurationUs() {
        return this.durationUs;
    }
}
