/*
 * Immutable pair of non-negative longs, start and end, compared by value; ZERO is the shared (0,
 * 0) instance.
 */
package unnamed;

public final class ByteRange {

  public static final ByteRange ZERO;

  public final long start;

  public final long end;

  static {
    ByteRange zero = new ByteRange(0L, 0L);
    new ByteRange(Long.MAX_VALUE, Long.MAX_VALUE);
    new ByteRange(Long.MAX_VALUE, 0L);
    new ByteRange(0L, Long.MAX_VALUE);
    ZERO = zero;
  }

  public ByteRange(long start, long length) {
    // The checks that both values are at least 0 are passed to ao0.j.
    ao0.j(start >= 0);
    ao0.j(length >= 0);
    this.start = start;
    this.end = length;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (other == null || getClass() != other.getClass()) {
      return false;
    }
    ByteRange range = (ByteRange) other;
    return start == range.start && end == range.end;
  }

  @Override
  public int hashCode() {
    // Each cast keeps only the low 32 bits, so ranges that differ only in their high bits can
    // share a hash; equals still tells them apart.
    int result = (int) start;
    result = 31 * result + (int) end;
    return result;
  }
}
