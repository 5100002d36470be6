/*
 * A byte array paired with a timestamp and ordered by that timestamp, so chunks sort into time
 * order.
 */
package unnamed;

public final class TimestampedChunk implements Comparable {
    public final long timestamp;
    public final byte[] data;

    public TimestampedChunk(long timestamp, byte[] data) {
        this.timestamp = timestamp;
        this.data = data;
    }

    @Override
    public final int compareTo(Object other) {
        TimestampedChunk that = (TimestampedChunk) other;
        // Long.compare avoids the overflow that subtracting timestamps could cause.
        return Long.compare(this.timestamp, that.timestamp);
    }
}
