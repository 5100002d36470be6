/*
 * An immutable pair of a time in microseconds and a position, equal by both fields. ZERO is a
 * shared instance for time 0 at position 0.
 */
package unnamed;

public final class TimePosition {
   public static final TimePosition ZERO = new TimePosition(0L, 0L);
   public final long position;
   public final long timeUs;

   /**
    * Takes the time first and the position second, the reverse of the field order.
    */
   public TimePosition(long timeUs, long position) {
      this.timeUs = timeUs;
      this.position = position;
   }

   @Override
   public final boolean equals(Object other) {
      boolean equal = true;
      if (this == other) {
         return true;
      } else if (other != null && TimePosition.class == other.getClass()) {
         TimePosition that = (TimePosition)other;
         if (this.timeUs != that.timeUs || this.position != that.position) {
            equal = false;
         }

         return equal;
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      // Each long is cut to its low 32 bits, so values that differ only in their high bits
      // collide, but equal objects still hash alike.
      return (int)this.timeUs * 31 + (int)this.position;
   }

   @Override
   public final String toString() {
      return "[timeUs=" + this.timeUs + ", position=" + this.position + "]";
   }
}
