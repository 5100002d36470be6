/*
 * Contract to clear, seek, step between record offsets, and read or match records by position.
 */
package unnamed;

public interface RecordIndex {
    void clear();

    void seekTo(long position);

    long nextOffset(long minimumPosition);

    long previousOffset(long maximumPosition);

    ImmutableArray getRecordAt(long position);

    boolean matchesAt(SegmentWindow source, long position);
}
