package unnamed;

public final class IndexSeekMap implements SeekMap {
	   public final long[] positionsBytes;
	   public final long[] timesUs;
	   public final long durationUs;
	   public final boolean seekable;

	   public IndexSeekMap(long durationUs, long[] positionsBytes, long[] timesUs) {
	      // The two arrays must be the same length. Index i in one pairs with index i in the
	      // other.
	      Assertions.checkArgument(positionsBytes.length == timesUs.length);
	      int length = timesUs.length;
	      boolean hasEntries;
	      if (length > 0) {
	         hasEntries = true;
	      } else {
	         hasEntries = false;
	      }

	      this.seekable = hasEntries;
	      // With no entries the map is unseekable. If the first time is past zero, a leading
	      // entry is added.
	      if (this.seekable && timesUs[0] > 0L) {
	         // prepend a zero entry so that the index starts at the beginning
	         ++length;
	         // The new arrays start zero-filled, so slot 0 becomes time 0 at position 0. For
	         // example, times {100, 200} become {0, 100, 200}.
	         long[] positions = new long[length];
	         this.positionsBytes = positions;
	         long[] times = new long[length];
	         this.timesUs = times;
	         // Shifts the caller's entries up by one, behind the zero entry.
	         System.arraycopy(positionsBytes, 0, positions, 1, length - 1);
	         int copied = length - 1;
	         System.arraycopy(timesUs, 0, times, 1, copied);
	      } else {
	         // The caller's arrays are kept by reference, not copied.
	         this.positionsBytes = positionsBytes;
	         this.timesUs = timesUs;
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
	         long[] times = this.timesUs;
	         int index = MathUtil.binarySearchFloor(times, timeUs, true);
	         long pointValue = times[index];
	         TimestampSeekPoint point = new TimestampSeekPoint(pointValue, this.positionsBytes[index]);
	         // A second, later point is returned only when the found entry is not an exact hit and
	         // is not the last one.
	         if (pointValue != timeUs && index != times.length - 1) {
	            TimestampSeekPoint next = new TimestampSeekPoint(times[index + 1], this.positionsBytes[index + 1]);
	            return new SeekPoints(point, next);
	         } else {
	            return new SeekPoints(point, point);
	         }
	      }
	   }
}
