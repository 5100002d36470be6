/*
 * Mutable holder of a track's info with index, position, count and flags.
 */
package unnamed;

public final class TrackState {
    public TrackInfo info;
    public int index;
    public int position;
    public int count;
    public int flags;
}
