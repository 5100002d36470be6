/*
 * Converts between entries of the paired timesUs and positions arrays by linear interpolation. g
 * clamps a time to [0, durationUs], converts it with MediaUtil.toSearchUs, searches positions and
 * reads the matching timesUs value. e searches timesUs and reads positions. When the constructor
 * is passed Long.MIN_VALUE + 1, durationUs is taken from the last positions entry, so that array
 * must then be non-empty.
 */
package unnamed;

import android.util.Pair;

public final class InterpolatingSeekMap implements ic1 {
    public final long[] timesUs;
    public final long[] positions;
    public final long durationUs;

    public InterpolatingSeekMap(long durationUs, long[] timesUs, long[] positions) {
        this.timesUs = timesUs;
        this.positions = positions;
        if (durationUs == -9223372036854775807L) {
            durationUs = MediaUtil.toTimeUs(positions[positions.length - 1]);
        }
        this.durationUs = durationUs;
    }

    /**
     * The result brackets value between the index returned by binarySearchFloor and the next
     * entry, then moves through the to gap by the same fraction; equal neighbours give fraction 0.
     * At the last index it returns that entry's own pair, not value. Example: from {0, 100}, to
     * {0, 1000}, value 25 and search index 0 give (25, 250).
     */
    public static Pair interpolate(long value, long[] from, long[] to) {
        int index = MediaUtil.binarySearchFloor(from, value, true);
        long fromLow = from[index];
        long toLow = to[index];
        int next = index + 1;
        if (next == from.length) {
            return Pair.create(Long.valueOf(fromLow), Long.valueOf(toLow));
        }
        long fromHigh = from[next];
        return Pair.create(Long.valueOf(value), Long.valueOf(((long) ((fromHigh == fromLow ? 0.0d : ((double) value - fromLow) / (fromHigh - fromLow)) * (to[next] - toLow))) + toLow));
    }

    @Override
    public final long j() {
        return this.durationUs;
    }

    @Override
    public final dc1 g(long timeUs) {
        Pair interpolate = interpolate(MediaUtil.toSearchUs(MediaUtil.clamp(timeUs, 0L, this.durationUs)), this.positions, this.timesUs);
        gc1 seekPoint = new gc1(MediaUtil.toTimeUs(((Long) interpolate.first).longValue()), ((Long) interpolate.second).longValue());
        return new dc1(seekPoint, seekPoint);
    }

    @Override
    public final long e(long position) {
        return MediaUtil.toTimeUs(((Long) interpolate(position, this.timesUs, this.positions).second).longValue());
    }

    @Override
    public final boolean b() {
        return true;
    }

    @Override
    public final int i() {
        return -2147483647;
    }

    @Override
    public final long f() {
        return -1L;
    }
}
