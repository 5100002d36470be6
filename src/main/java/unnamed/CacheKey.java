package unnamed;

import java.io.File;

/**
 * Represents a cache key that can identify either a file or a raw resource ID.
 */
public final class CacheKey {
    public final int rawId;
    public final File file;
    public final String key;

    /**
     * Creates a cache key for a file-based entry.
     * @param file The file this key identifies.
     */
    public CacheKey(File file) {
        // The key changes when the file is modified or resized, so a changed file never matches an
        // older entry.
        this.key = file.getAbsolutePath() + ":" + file.lastModified() + ":" + file.length();
        this.rawId = 0; // Sentinel value for file-based keys
        this.file = file;
    }

    /**
     * Creates a cache key for a resource-based entry.
     * @param rawId The raw resource ID.
     */
    public CacheKey(int rawId) {
        // The "raw:" prefix keeps resource keys apart from file keys, which start with a path.
        this.key = Utils.appendInt("raw:", rawId);
        this.rawId = rawId;
        this.file = null; // Explicitly null for resource-based keys
    }
}
