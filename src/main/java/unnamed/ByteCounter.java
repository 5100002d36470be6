/*
 * Mutable holder for a running byte total, starting at zero.
 */
package unnamed;

public final class ByteCounter {
    public long totalBytes = 0L;
};
