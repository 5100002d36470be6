/*
 * Holds the data of one cache entry for a SongInfo request: the URL, key strings, two files, sizes
 * and timestamps. The constructor passes cacheKey, tag and variant through intern, which reuses an
 * equal string already in the static INTERN_POOL. It also stores lowercased copies of
 * request.title and url, or empty strings when they are null.
 */
package unnamed;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public final class CacheEntryMetadata {
    /**
     * Each key maps to itself; the map is static, so all instances share it, and it keeps every
     * distinct string passed to intern.
     */
    public static final HashMap INTERN_POOL = new HashMap<>();

    public final SongInfo request;

    public final String url;

    public final String tag;

    public final long contentLength;

    public final long length;

    public final String cacheKey;

    public final String variant;

    public final long lastModified;

    public final String etag;

    public final String mimeType;
    public final String normalizedUrl;

    public final File file;

    public final File tempFile;

    public final long lastAccessTime;

    /**
     * request must not be null, since request.title is read. cacheKey, tag and variant are interned so
     * equal strings share an instance.
     */
    public CacheEntryMetadata(SongInfo request, String url, String cacheKey, String tag, File file, long contentLength, long length, File tempFile, long lastAccessTime, long lastModified, String etag, String variant) {
        this.request = request;
        this.url = url;
        this.cacheKey = intern(cacheKey);
        this.tag = intern(tag);
        this.file = file;
        this.contentLength = contentLength;
        this.length = length;
        this.tempFile = tempFile;
        this.lastAccessTime = lastAccessTime;
        this.lastModified = lastModified;
        this.etag = etag;
        this.variant = intern(variant);
        this.mimeType = request.title != null ? request.title.toLowerCase(Locale.getDefault()) : "";
        this.normalizedUrl = url != null ? url.toLowerCase(Locale.getDefault()) : "";
    }

    // Returns one shared instance for equal strings.
    public static String intern(String str) {
        // Null is returned as it is and never looked up or stored.
        if (str == null) return null;

        String interned = (String) INTERN_POOL.get(str);
        // The first instance seen becomes the shared one: two separately built "abc" strings both
        // get that first reference back.
        if (interned == null) {
            INTERN_POOL.put(str, str);
            return str;
        }
        return interned;
    }
}
