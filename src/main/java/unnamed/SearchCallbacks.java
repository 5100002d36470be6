/*
 * Callbacks for a search request and for its CacheEntryMetadata result.
 */
package unnamed;

public interface SearchCallbacks
{
    public void onSearchRequested();
    public void onSearchResult(CacheEntryMetadata entry);
}
