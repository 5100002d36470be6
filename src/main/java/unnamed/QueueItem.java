package unnamed;

/**
 * One entry of the song queue.
 */
public final class QueueItem {
    public final int kind;
    public final CacheEntryMetadata song;

    public QueueItem(int kind, CacheEntryMetadata song) {
        this.kind = kind;
        this.song = song;
    }
}
