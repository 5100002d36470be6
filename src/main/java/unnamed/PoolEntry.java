/*
 * Holds a state and two EntryData buffers. obtain reuses an instance from POOL, or builds a new
 * one when acquire returns null.
 */
package unnamed;

public final class PoolEntry {
    public static final ObjectPool POOL = new ObjectPool(20, 1);

    public int state;
    public EntryData firstBuffer;
    public EntryData secondBuffer;

    public static PoolEntry obtain() {
        PoolEntry e = (PoolEntry) POOL.acquire();
        return e != null ? e : new PoolEntry();
    }
}
