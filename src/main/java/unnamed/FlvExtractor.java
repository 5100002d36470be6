/*
 * Parses an FLV stream as a four-step machine kept in state. Step 1 reads the 9-byte file header
 * and creates the parsers its flag bits ask for. Step 2 skips previousTagSize bytes, and step 3
 * reads an 11-byte tag header into tagType, tagDataSize and timestamp. Step 4 hands the tag body
 * to a parser or skips it, then returns to step 2. Tags of type 8 go to the parser made for header
 * flag 4, and type 9 to the one made for flag 1. init must supply the output before read is
 * called, and seek chooses the step to resume from.
 */
package unnamed;

import java.io.IOException;

public final class FlvExtractor implements Extractor {
    private static final int TAG_TYPE_AUDIO = 8;
    private static final int TAG_TYPE_METADATA = 18;
    private static final int TAG_TYPE_VIDEO = 9;
    /**
     * Used only by sniff for its short peeks, of at most four bytes.
     */
    public final ByteBuffer2 scratchHeader = new ByteBuffer2(4);
    /**
     * Current read() step, 1 to 4; any other value makes read() throw IllegalStateException.
     */
    public int state;

    public final ByteBuffer2 flvHeader = new ByteBuffer2(9);

    public final ByteBuffer2 tagHeader = new ByteBuffer2(11);

    public final ByteBuffer2 tagData = new ByteBuffer2();
    public ExtractorOutput output;
    public final MetadataReader metadataReader;
    public boolean seekMapSent;
    public AudioTagParser audioTagParser;
    public VideoTagParser videoTagParser;
    public int tagType;
    public int previousTagSize;
    public int tagDataSize;
    /**
     * Timestamp from the last tag header, already multiplied by 1000.
     */
    public long timestamp;
    /**
     * Set by the first tag a parser accepts, which fixes timestampOffset; cleared only by a seek
     * to position 0.
     */
    public boolean timestampOffsetSet;
    public long timestampOffset;

    public FlvExtractor() {
        MetadataReader metadataReader = new MetadataReader(new DiscardingTrackOutput());
        // -9223372036854775807L is the unset sentinel that read() compares against: no duration is
        // known until a metadata tag supplies one.
        metadataReader.durationUs = -9223372036854775807L;
        metadataReader.keyFrameTimesUs = new long[0];
        metadataReader.keyFrameTagPositions = new long[0];
        this.metadataReader = metadataReader;

        this.state = 1;
    }

    @Override
    public boolean sniff(ExtractorInput2 input2) throws IOException {
        ByteBuffer2 scratch = scratchHeader;
        // The signature is the three bytes "FLV"
        input2.peekFully(0, 3, scratch.data);
        scratch.setPosition(0);
        if (scratch.readUnsignedInt24() != 4607062) {
            return false;
        }
        // The following peeks read the two bytes after the signature and then the 32-bit data
        // offset. Mask 250 (0xFA) allows only bits 0x04 and 0x01 in the second byte, the same flag
        // bits read() tests.
        input2.peekFully(0, 2, scratch.data);
        scratch.setPosition(0);
        if ((scratch.readUnsignedShort() & 250) != 0) {
            return false;
        }
        input2.peekFully(0, 4, scratch.data);
        scratch.setPosition(0);
        int dataOffset = scratch.readInt();
        // The data offset counts from the start of the file, hence the reset before skipping it.
        // The four bytes found there must be zero to pass.
        input2.resetPeekPosition();
        input2.advancePeekPosition(dataOffset);
        input2.peekFully(0, 4, scratch.data);
        scratch.setPosition(0);
        return scratch.readInt() == 0;
    }

    @Override
    public void init(ExtractorOutput extractorOutput) {
        this.output = extractorOutput;
    }

    @Override
    public void seek(long position, long offset) {
        // A seek to the start re-reads the file header and lets the next accepted tag set a new
        // timestamp offset. Any other position expects a tag header next.
        if (position == 0) {
            state = 1;
            timestampOffsetSet = false;
        } else {
            state = 3;
        }
        previousTagSize = 0;
    }

    @Override
    public void release() {}

    @Override
    public int read(ExtractorInput2 input2, ByteCounter output) throws IOException {
        Assertions.m(this.output);

        while (true) {
            boolean tagAvailable = true;
            switch (state) {
                case 1: {
                    ByteBuffer2 buf = this.flvHeader;
                    // readFully with true returns false at end of input, which ends reading with
                    // -1.
                    if (!input2.readFully(buf.data, 0, 9, true)) {
                        return -1;
                    }

                    buf.setPosition(0);
                    buf.skipBytes(4);

                    int flags = buf.readUnsignedByte();
                    boolean hasVideo = (flags & 4) != 0;
                    boolean hasAudio = (flags & 1) != 0;

                    if (hasVideo && this.videoTagParser == null) {
                        this.videoTagParser = new VideoTagParser(this.output.n(TAG_TYPE_AUDIO, 1));
                    }

                    if (hasAudio && this.audioTagParser == null) {
                        this.audioTagParser = new AudioTagParser(this.output.n(TAG_TYPE_VIDEO, 2));
                    }

                    this.output.l();
                    // The remaining int is the data offset; minus 5 it gives the bytes step 2
                    // skips before the first tag header. An offset of 9 skips 4 bytes.
                    this.previousTagSize = buf.readInt() - 5;

                    this.state = 2;
                    break;
                }
                case 2:
                    input2.skipFully(this.previousTagSize);
                    this.previousTagSize = 0;

                    this.state = 3;
                    break;
                case 3: {
                    ByteBuffer2 tagHeaderScratch = this.tagHeader;
                    if (!input2.readFully(tagHeaderScratch.data, 0, 11, true)) {
                        return -1;
                    }

                    tagHeaderScratch.setPosition(0);
                    int tagType = tagHeaderScratch.readUnsignedByte();
                    this.tagType = tagType;

                    this.tagDataSize = tagHeaderScratch.readUnsignedInt24();
                    long timestampLower = tagHeaderScratch.readUnsignedInt24();

                    // Example: lower bits 16 with extension byte 1 give 16 | 16777216 = 16777232,
                    // which is then multiplied by 1000.
                    long timestampUpper = tagHeaderScratch.readUnsignedByte() << 24;
                    this.timestamp = (timestampLower | timestampUpper) * 1000L;
                    tagHeaderScratch.skipBytes(3);

                    this.state = 4;
                    break;
                }
                case 4: {
                    boolean processedContent = false;
                    // Until an offset is fixed, timestamps pass through unchanged when a duration
                    // is known and are pinned to 0 otherwise.
                    long nextTimestamp = this.timestampOffsetSet ? this.timestampOffset + this.timestamp
                            : (this.metadataReader.durationUs == -9223372036854775807L ? 0 : this.timestamp);
                    int tagType = this.tagType;
                    if (tagType == TAG_TYPE_AUDIO && this.videoTagParser != null) {
                        // The first parsed tag sends a PlaceholderTimeline with the unset duration
                        // if no seek map has gone out yet. At most one map is ever sent, and later
                        // metadata tags then fall to the skip branch.
                        if (!this.seekMapSent) {
                            this.output.t(new PlaceholderTimeline(-9223372036854775807L));
                            this.seekMapSent = true;
                        }
                        VideoTagParser videoTagParser = this.videoTagParser;
                        ByteBuffer2 readTagData = this.readTagData(input2);
                        videoTagParser.parseHeader(readTagData);
                        processedContent = videoTagParser.parsePayload(nextTimestamp, readTagData);
                    } else if (tagType == TAG_TYPE_VIDEO && this.audioTagParser != null) {
                        if (!this.seekMapSent) {
                            this.output.t(new PlaceholderTimeline(-9223372036854775807L));
                            this.seekMapSent = true;
                        }
                        AudioTagParser audioTagParser = this.audioTagParser;
                        ByteBuffer2 readTagData = this.readTagData(input2);
                        boolean hasContent = false;
                        if (audioTagParser.parseHeader(readTagData)) {
                            if (audioTagParser.parsePayload(nextTimestamp, readTagData)) {
                                hasContent = true;
                            }
                        }
                        processedContent = hasContent;
                    } else if (tagType == TAG_TYPE_METADATA && !this.seekMapSent) {
                        ByteBuffer2 readTagData = this.readTagData(input2);
                        MetadataReader metadataReader = this.metadataReader;
                        metadataReader.consume(nextTimestamp, readTagData);
                        long mediaDurationUs = metadataReader.durationUs;
                        if (mediaDurationUs != -9223372036854775807L) {
                            this.output.t(new KeyFrameSeekMap(mediaDurationUs, metadataReader.keyFrameTagPositions, metadataReader.keyFrameTimesUs));
                            this.seekMapSent = true;
                        }
                        processedContent = false;
                    } else {
                        // Unknown tag types, and types whose parser was never created, are
                        // skipped; the loop then reads the next tag without returning.
                        input2.skipFully(this.tagDataSize);
                        tagAvailable = false;
                    }
                    if (!this.timestampOffsetSet && processedContent) {
                        this.timestampOffsetSet = true;
                        // Without a known duration the first accepted tag becomes time 0. A first
                        // timestamp of 5000000 gives an offset of -5000000, so a later tag at
                        // 6000000 maps to 1000000.
                        this.timestampOffset = this.metadataReader.durationUs == -9223372036854775807L ? -this.timestamp
                                : 0;
                    }
                    // Each tag body is followed by a 4-byte size field, which step 2 skips.
                    this.previousTagSize = 4;
                    this.state = 2;

                    // Returns 0 after each parsed or metadata tag, so one call handles at most one
                    // of them.
                    if (tagAvailable) {
                        return 0;
                    }
                    break;
                }
                default:
                    throw new IllegalStateException();
            }
        }
    }

    @Override
    public Extractor getExtractor() {
        return this;
    }

    /**
     * Reuses tagData when the tag fits; otherwise it grows to the larger of double the old length
     * and the need. A 100-byte buffer needing 150 becomes 200, and one needing 500 becomes 500.
     * The limit stops parsers at this tag's end.
     */
    public ByteBuffer2 readTagData(ExtractorInput2 input2) throws IOException {
        int tagDataSize = this.tagDataSize;
        ByteBuffer2 tagData = this.tagData;
        byte[] data = tagData.data;
        if (tagDataSize > data.length) {
            tagData.reset(0, new byte[Math.max(
                data.length * 2, tagDataSize)]);
        } else {
            tagData.setPosition(0);
        }
        tagData.setLimit(this.tagDataSize);
        input2.readFully(tagData.data, 0, this.tagDataSize);
        return tagData;
    }
}
