/*
 * Holds an immutable pair: a timestamp and the frame count recorded with it.
 */
package unnamed;

public final class TimedSample {
   public final int frameCount;
   public final long timestamp;

   public TimedSample(long timestamp, int frameCount) {
      this.timestamp = timestamp;
      this.frameCount = frameCount;
   }
}
