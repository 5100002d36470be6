package unnamed;

public class ConstantBitrateSeekMap2 implements Timeline2 {

    public final int bytesPerFrame;

    public final long dataSize;

    public final long durationUs;

    public final int timescale;

    public final long dataEnd;

    public final long dataStart;

    public final boolean allowSeeking;

    /**
     * @param timescale     The bitrate of the data stream, in bits per second.
     * @param bytesPerFrame The number of bytes per frame of the constant bitrate data. Pass -1
     *                      if the length is unknown or variable.
     * @param dataEnd       The end offset of the data in the source stream. Pass -1 if the end
     *                      offset is unknown, in which case the duration will also be unset.
     * @param dataStart     The byte offset of the data in the source stream.
     */
    public ConstantBitrateSeekMap2(
            int timescale, int bytesPerFrame, long dataEnd, long dataStart, boolean allowSeeking) {
        this.dataEnd = dataEnd;
        this.dataStart = dataStart;
        // An unknown frame size of -1 becomes 1, so positions then round to single bytes.
        this.bytesPerFrame = bytesPerFrame == -1 ? 1 : bytesPerFrame;
        this.timescale = timescale;
        this.allowSeeking = allowSeeking;
        if (dataEnd == -1L) {
            dataSize = -1L;
            // Unknown end: both the size and the duration are unset.
            durationUs = -9223372036854775807L;
        } else {
            dataSize = dataEnd - dataStart;
            // timescale is in bits per second. For example, 1,000,000 bytes at 128,000 gives
            // 1,000,000 × 8,000,000 / 128,000 = 62,500,000 us.
            durationUs = Math.max(0, dataSize) * 8000000L / (long) timescale;
        }
    }

    @Override
    public final boolean isSeekable() {
        return dataSize != -1L || allowSeeking;
    }

    @Override
    public final SeekPositions getSeekPoints(long timeUs) {
        // With no known size and no seeking allowed, every seek goes to the start of the data.
        if (dataSize == -1L && !allowSeeking) {
            SeekPosition startSeekPoint = new SeekPosition(0L, dataStart);
            return new SeekPositions(startSeekPoint, startSeekPoint);
        }
        // Converts the time to a byte offset rounded down to a frame boundary. For example,
        // 128,000 and 1,000,000 us give 16,000 bytes; with 417-byte frames that becomes 38 × 417 =
        // 15,846.
        long position = timescale * timeUs / 8000000L;
        position = position / bytesPerFrame * bytesPerFrame;
        if (dataSize != -1L) {
            // Ensure we don't seek past the last frame.
            position = Math.min(position, dataSize - bytesPerFrame);
        }
        // Offsets below zero, for example when dataSize is smaller than one frame, clamp to the
        // start of the data.
        position = Math.max(position, 0) + dataStart;

        long seekTimeUs = Math.max(0, position - dataStart) * 8000000L / (long) timescale;
        SeekPosition firstSeekPoint = new SeekPosition(seekTimeUs, position);
        if (dataSize != -1L && seekTimeUs < timeUs) {
            // Add another seek position to ensure the frame containing timeUs can be found.
            long secondPosition = position + (long) bytesPerFrame;
            // A second point is added only if it lies inside the data.
            if (secondPosition < dataEnd) {
                long secondSeekTimeUs = Math.max(0, secondPosition - dataStart) * 8000000L / (long) timescale;
                SeekPosition secondSeekPoint = new SeekPosition(secondSeekTimeUs, secondPosition);
                return new SeekPositions(firstSeekPoint, secondSeekPoint);
            }
        }
        return new SeekPositions(firstSeekPoint, firstSeekPoint);
    }

    @Override
    public final long getDurationUs() {
        return durationUs;
    }

}
