/*
 * Holds a BufferSource alongside a list of items that starts empty.
 */
package unnamed;

import java.util.ArrayList;

public final class SongBuffer {
    public final BufferSource source;
    public final ArrayList items;

    public SongBuffer(BufferSource source) {
        this.source = source;
        this.items = new ArrayList<>();
    }
}
