/*
 * Pairs a request source with an integer size hint as an immutable key, and holds one shared
 * static EntryCache built with 20.
 */
package unnamed;

public final class CacheEntryKey {
    
    public static final EntryCache CACHE = new EntryCache(20);
    public final RequestSource source;
    public final int sizeHint;

    public CacheEntryKey(RequestSource requestSource, int sizeHint) {
        this.source = requestSource;
        this.sizeHint = sizeHint;
    }
}
