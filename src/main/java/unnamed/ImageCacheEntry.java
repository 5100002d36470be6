/*
 * Pairs a fixed integer key and millisecond timestamp with a bitmap that can be set later.
 */
package unnamed;

import android.graphics.Bitmap;

public final class ImageCacheEntry {
    public final int key;
    public final long timestampMs;
    public Bitmap bitmap;

    public ImageCacheEntry(int key, long timestampMs) {
        this.key = key;
        this.timestampMs = timestampMs;
    }
}
