package unnamed;

/**
 * Callbacks for cache events; all except d receive the entry's metadata.
 */
public interface CacheEventListener {

    void d();

    void c(CacheEntryMetadata entry);

    void f(CacheEntryMetadata entry);

    void i(CacheEntryMetadata entry);

    void g(CacheEntryMetadata entry);

}
