/*
 * Maps between playback time and byte position in a stream whose frames all have the same byte
 * size, so seeking is plain arithmetic. The constructor counts whole frames between the two
 * offsets and derives the duration from that count. getSeekPoints turns a time into a clamped
 * frame index and returns that frame's position, adding the following frame when the target lies
 * between them.
 */
package unnamed;

import java.math.RoundingMode;

public final class ConstantBitrateSeekMap implements Timeline2 {

  public final StreamFormat format;
  public final long frameCount;
  public final long startOffset;
  public final int bitrate;
  public final long durationUs;

  /**
   * @param format The format for the stream.
   * @param startOffset The stream's starting byte offset.
   * @param endOffset The stream's ending byte offset.
   */
  public ConstantBitrateSeekMap(StreamFormat format, int bitrate, long startOffset, long endOffset) {
    this.format = format;
    this.bitrate = bitrate;
    this.startOffset = startOffset;
    // Integer division drops a trailing partial frame, e.g. 1002 bytes at 4 bytes per frame gives
    // 250 frames.
    frameCount = (endOffset - startOffset) / format.bytesPerFrame;
    durationUs = frameToTimeUs(frameCount);
  }

  @Override
  public boolean isSeekable() {
    return true;
  }

  @Override
  public SeekPoints getSeekPoints(long timeUs) {
    // This is the inverse of frameToTimeUs. With sampleRate 8000, bitrate 1 and timeUs 500000 it
    // gives 8000 * 500000 / 1000000 = 4000, which is then clamped to the range 0 to frameCount -
    // 1.
    long positionOffset = (format.sampleRate * timeUs) / (bitrate * 1000000L);
    long frameIndex = MediaUtil.constrainValue(positionOffset, 0, frameCount - 1);
    long seekPosition = startOffset + (frameIndex * format.bytesPerFrame);
    long seekTimeUs = frameToTimeUs(frameIndex);
    SeekPoint seekPoint = new SeekPoint(seekTimeUs, seekPosition);
    // A distinct second point is returned only when the target falls strictly after the chosen
    // frame's time and that frame is not the last one.
    if (seekTimeUs < timeUs && frameIndex != frameCount - 1) {
      long secondSeekPosition = startOffset + ((frameIndex + 1) * format.bytesPerFrame);
      long secondSeekTimeUs = frameToTimeUs(frameIndex + 1);
      SeekPoint secondSeekPoint = new SeekPoint(secondSeekTimeUs, secondSeekPosition);
      return new SeekPoints(seekPoint, secondSeekPoint);
    } else {
      return new SeekPoints(seekPoint, seekPoint);
    }
  }

  @Override
  public long getDurationUs() {
    return durationUs;
  }

  /**
   * Computes framePosition * bitrate * 1000000 / sampleRate, rounded down, e.g. frame 4000 with
   * bitrate 1 at 8000 gives 500000 us.
   */
  public long frameToTimeUs(long framePosition) {
    return MediaUtil.scaleLargeValue(
        framePosition * bitrate, 1000000L, format.sampleRate, RoundingMode.FLOOR);
  }
}
