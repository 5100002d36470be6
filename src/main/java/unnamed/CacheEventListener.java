package unnamed;

/**
 * Callbacks of ActionOverlay: closed without a choice, then Delete, Reserve, 1st Res and Play on
 * the shown song.
 */
public interface CacheEventListener {

    void onCacheCleared();

    void onEntryAdded(CacheEntryMetadata entry);

    void onEntryRemoved(CacheEntryMetadata entry);

    void onEntrySpanUpdated(CacheEntryMetadata entry);

    void onEntryTouched(CacheEntryMetadata entry);

}
