/*
 * Reports seeking as always possible; getSeekPoints returns one point at the requested time as
 * both neighbors, so any seek target is kept unchanged.
 */
package unnamed;

public final class UnboundedSeekMap implements SeekMap {
    @Override
    public final boolean isSeekable() {
        return true;
    }

    @Override
    public final SeekPoints getSeekPoints(long timeUs) {
        TimestampSeekPoint point = new TimestampSeekPoint(timeUs, 0);
        return new SeekPoints(point, point);
    }

    @Override
    public final long getDurationUs() {
        // Unknown duration.
        return -9223372036854775807L;
    }
}
