package unnamed;

/** Told which song was picked in a song list (queue panel or search). */
public interface QueueListener {
    void onSongChosen(CacheEntryMetadata entry);
}
