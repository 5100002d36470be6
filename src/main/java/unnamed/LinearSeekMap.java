/*
 * Maps playback time to byte offsets for audio stored as fixed-size blocks starting at dataStart.
 * The constructor derives the whole-block count from the byte span and the duration from that
 * count. getSeekPoints turns a time into a block index, clamps it into range, and returns that
 * block's position alone or paired with the next block's.
 */
package unnamed;

import java.math.RoundingMode;

public final class LinearSeekMap implements SeekMap {
    public final long dataStart;
    public final AudioFormatInfo format;
    public final int multiplier;
    public final long durationUs;
    public final long frameCount;

    public LinearSeekMap(AudioFormatInfo format, int multiplier, long dataStart, long dataEnd) {
        this.format = format;
        this.multiplier = multiplier;
        this.dataStart = dataStart;
        // Integer division drops any trailing partial block.
        frameCount = (long) ((dataEnd - dataStart) / format.blockSize);
        durationUs = framesToUs(frameCount);
    }

    /**
     * Floors frames × multiplier × 1,000,000 / frameRateHz; at 48000 Hz with multiplier 1, 48000
     * frames give 1,000,000 µs.
     */
    public final long framesToUs(long frameCount) {
        long val1 = frameCount * multiplier;
        long val2 = format.frameRateHz;
        int sdkInt = MathUtil.SDK_INT;
        return MathUtil.scaleLargeValue(val1, 1000000L, val2, RoundingMode.FLOOR);
    }

    @Override
    public final boolean isSeekable() {
        return true;
    }

    @Override
    public final SeekPoints getSeekPoints(long timeUs) {
        // At 48000 Hz and multiplier 1, 10510 µs truncates to block 504, whose time is 10500 µs,
        // so the points returned are blocks 504 and 505 (10520 µs).
        long val1 = (long) (format.frameRateHz * timeUs / (multiplier * 1000000L));

        long duration = frameCount;
        long position = MathUtil.constrainValue(val1, 0L, duration - 1);

        long bytePos = position * format.blockSize;
        TimePosition first = new TimePosition(framesToUs(position), dataStart + bytePos);
        if (framesToUs(position) >= timeUs || position == duration - 1) {
            // Already at or past the requested time, or at the last frame.
            return new SeekPoints(first, first);
        }
        TimePosition second = new TimePosition(framesToUs(position + 1),
                dataStart + ((position + 1) * format.blockSize));
        return new SeekPoints(first, second);
    }

    @Override
    public final long getDurationUs() {
        return durationUs;
    }
}
