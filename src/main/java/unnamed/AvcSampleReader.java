package unnamed;

/**
 * Turns video tags carrying length-prefixed NAL units into samples delimited by start codes. The
 * format is emitted once per instance.
 */
public final class AvcSampleReader extends SampleReader {

    // NAL units are written out with a start code in place of their length prefix.
    public final ParsableByteArray nalLengthHeader = new ParsableByteArray(NalUnitUtil.NAL_START_CODE);
    /**
     * Holds one NAL length prefix right-aligned in four bytes, so readInt can decode prefixes of
     * one to four bytes.
     */
    public final ParsableByteArray nalPrefixBuffer = new ParsableByteArray(4);

    public boolean sampleWritten;
    public boolean configured;
    public int nalLengthSize;
    public int frameType;

    public AvcSampleReader(final TrackOutput output) {
        super(output);
    }

    @Override
    public boolean parseVideoTagHeader(final ParsableByteArray data)
        throws UnsupportedFormatException {
        final int header = data.readUnsignedByte();
        final int frameType = (header >> 4) & 0x0F;
        final int codecId = header & 0x0F;

        // read the video header
        if (codecId != 7) {
            throw new UnsupportedFormatException("Video format not supported: " + codecId);
        }

        // Kept for the next readSample call, which treats frame type 1 as a keyframe.
        this.frameType = frameType;

        // Frame type 5 reports false; every other frame type reports true.
        return frameType != 5;
    }

    @Override
    public boolean readSample(final long tagTimestampUs, final ParsableByteArray data)
        throws ParserException {
        final int packetType = data.readUnsignedByte();
        // signed 24-bit composition time in milliseconds
        final byte[] tagData = data.data;
        final int position = data.position;
        // Shifting left by 24 and then arithmetically right by 8 sign-extends the first byte. For
        // example, FF FF FE gives -2 ms, so timeUs is tagTimestampUs - 2000.
        final int compositionTimeMs = ((tagData[position] & 0xFF) << 24 >> 8)
            | ((tagData[position + 1] & 0xFF) << 8)
            | (tagData[position + 2] & 0xFF);
        data.position = position + 3;
        final long timeUs = (compositionTimeMs * 1000L) + tagTimestampUs;

        boolean result = false;
        // Only the first configuration packet is used. Later ones, media packets before
        // configuration, and other packet types all return false.
        if (packetType == 0 && !configured) {
            final byte[] bytes = new byte[data.bytesLeft()];
            final ParsableByteArray sample = new ParsableByteArray(bytes);
            data.readBytes(0, data.bytesLeft(), bytes);
            final AvcConfig avcConfig = AvcConfig.parse(sample);
            // Retrieve the NAL unit length in bytes for the avc bitstream
            nalLengthSize = avcConfig.nalUnitLengthFieldLength;

            // set csds (codec specific data)
            final FormatBuilder builder = new FormatBuilder();
            builder.sampleMimeType = MimeTypes.normalizeMimeType("video/avc");
            builder.codecs = avcConfig.codecs;
            builder.width = avcConfig.width;
            builder.height = avcConfig.height;
            builder.pixelWidthHeightRatio = avcConfig.pixelWidthHeightRatio;
            builder.initializationData = avcConfig.initializationData;

            output.format(builder.build());

            configured = true;
            result = false;
        } else if (packetType == 1 && configured) {
            final boolean keyframe = frameType == 1;

            // Skip frames until a keyframe has been written
            if (!sampleWritten && !keyframe) {
                return false;
            }

            // Clear the buffer used to store the length of the NAL units
            final byte[] nalLengthData = nalPrefixBuffer.data;
            // The bytes above the prefix must be zero when nalLengthSize is under 4. Byte 3 is
            // always overwritten.
            nalLengthData[0] = 0;
            nalLengthData[1] = 0;
            nalLengthData[2] = 0;
            final int nalUnitLengthFieldLengthDiff = 4 - nalLengthSize;

            int bytesWritten = 0;
            // Read all NALUs
            while (data.bytesLeft() > 0) {
                if (data.bytesLeft() < nalLengthSize) {
                    break;
                }
                // For example, nalLengthSize 2 and bytes 01 2C fill the buffer as 00 00 01 2C,
                // which reads as 300.
                data.readBytes(nalUnitLengthFieldLengthDiff, nalLengthSize, nalPrefixBuffer.data);

                nalPrefixBuffer.setPosition(0);
                final int naluSize = nalPrefixBuffer.readInt();
                // A negative size only arises from a four-byte prefix with its top bit set. A
                // short or bad unit ends the loop, and the sample keeps the units already
                // appended.
                if (naluSize < 0 || naluSize > data.bytesLeft()) {
                    break;
                }

                // Write the NALU start code
                nalLengthHeader.setPosition(0);
                output.appendData(4, nalLengthHeader);
                bytesWritten += 4;

                output.appendData(naluSize, data);
                bytesWritten += naluSize;
            }

            // Sample written
            output.sampleMetadata(timeUs, keyframe ? 1 : 0, bytesWritten, 0, null);

            sampleWritten = true;

            result = true;
        }

        return result;
    }
}
