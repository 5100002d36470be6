package unnamed;

public final class IndexSeekMap implements SeekMap {
	   public final long[] timesUs;
	   public final long[] positionsBytes;
	   public final long durationUs;
	   public final boolean seekable;

	   public IndexSeekMap(long durationUs, long[] timesUs, long[] positionsBytes) {
	      // The two arrays must be the same length. Index i in one pairs with index i in the
	      // other.
	      Assertions.checkArgument(timesUs.length == positionsBytes.length);
	      int length = positionsBytes.length;
	      boolean hasEntries;
	      if (length > 0) {
	         hasEntries = true;
	      } else {
	         hasEntries = false;
	      }

	      this.seekable = hasEntries;
	      // With no entries the map is unseekable. If the first position is past zero, a leading
	      // entry is added.
	      if (this.seekable && positionsBytes[0] > 0L) {
	         // prepend a zero entry so that the index starts at the beginning
	         ++length;
	         // The new arrays start zero-filled, so slot 0 becomes time 0 at position 0. For
	         // example, positions {100, 200} become {0, 100, 200}.
	         long[] times = new long[length];
	         this.timesUs = times;
	         long[] positions = new long[length];
	         this.positionsBytes = positions;
	         // Shifts the caller's entries up by one, behind the zero entry.
	         System.arraycopy(timesUs, 0, times, 1, length - 1);
	         int copied = length - 1;
	         System.arraycopy(positionsBytes, 0, positions, 1, copied);
	      } else {
	         // The caller's arrays are kept by reference, not copied.
	         this.timesUs = timesUs;
	         this.positionsBytes = positionsBytes;
	      }

	      this.durationUs = durationUs;
	   }

	   @Override
	   public final boolean isSeekable() {
	      return this.seekable;
	   }

	   @Override
	   public final long getDurationUs() {
	      return this.durationUs;
	   }

	   @Override
	   public final SeekPoints getSeekPoints(long timeUs) {
	      // With no entries, both seek points are the zero point.
	      if (!this.seekable) {
	         TimestampSeekPoint start = TimestampSeekPoint.ZERO;
	         return new SeekPoints(start, start);
	      } else {
	         long[] positions = this.positionsBytes;
	         int index = MathUtil.binarySearchFloor(positions, timeUs, true);
	         long pointValue = positions[index];
	         TimestampSeekPoint point = new TimestampSeekPoint(pointValue, this.timesUs[index]);
	         // A second, later point is returned only when the found entry is not an exact hit and
	         // is not the last one.
	         if (pointValue != timeUs && index != positions.length - 1) {
	            TimestampSeekPoint next = new TimestampSeekPoint(positions[index + 1], this.timesUs[index + 1]);
	            return new SeekPoints(point, next);
	         } else {
	            return new SeekPoints(point, point);
	         }
	      }
	   }
}
