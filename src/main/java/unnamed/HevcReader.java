/*
 * Splits an HEVC elementary stream into NAL units and turns them into timed samples plus a track
 * format. consume hands each incoming chunk whole to the track output, then scans it for start
 * codes. Bytes between start codes go through feedNalBytes into the unit buffers, and each new
 * start code closes the previous unit, possibly emitting a sample through the SampleTracker. VPS,
 * SPS and PPS are buffered until all three complete and then merged into the format; prefix and
 * suffix SEI units go to SeiParser with the parent's outputs. initTracks must run before consume,
 * which uses the tracker and output it creates; startPacket sets the time given to units that
 * start after it.
 */
package unnamed;

import java.util.Collections;

public final class HevcReader implements StreamReader {
    /**
     * Carries start-code match state between calls, so a start code split across two chunks is
     * still found; seek clears it.
     */
    public final boolean[] prefixFlags = new boolean[3];
    public final NalBuffer vpsBuffer = new NalBuffer(32);
    public final NalBuffer spsBuffer = new NalBuffer(33);
    public final NalBuffer ppsBuffer = new NalBuffer(34);
    public final NalBuffer prefixSeiBuffer = new NalBuffer(39);
    public final NalBuffer suffixSeiBuffer = new NalBuffer(40);
    public final SeiTrackSet parent;
    public final ByteBuffer2 seiScratch;
    /**
     * Set once the format has been output; after that the VPS, SPS and PPS buffers are no longer
     * started, fed or ended.
     */
    public boolean hasOutputFormat;
    public SampleTracker nalReader;
    public String mimeType;
    public long pesTimeUs;
    public long totalBytes;

    public qr1 trackOutput;

    public HevcReader(SeiTrackSet parent) {
        this.parent = parent;
        // This value marks an unset time: a sample whose time still equals it is not emitted, and
        // seek restores it.
        this.pesTimeUs = -9223372036854775807L;
        this.seiScratch = new ByteBuffer2();
    }

    @Override // unnamed.StreamReader
    public final void consume(ByteBuffer2 data) {
        ao0.m(trackOutput);
        int sdkInt = MediaUtil.SDK_INT;
        while (data.bytesLeft() > 0) {
            int offset = data.position;
            int limit = data.limit;
            byte[] bytes = data.data;
            // totalBytes counts every byte handed in so far, this whole chunk included, which lets
            // stream positions be derived from offsets inside the chunk below.
            totalBytes += data.bytesLeft();
            trackOutput.d(data.bytesLeft(), data);
            int next;
            for (; offset < limit; offset = next) {
                // Returns limit when no start code is left in the chunk; the remainder then
                // belongs to the current unit and the method returns.
                int nalOffset = NalUnits.findNalUnit(bytes, offset, limit, prefixFlags);
                if (nalOffset == limit) {
                    feedNalBytes(offset, limit, bytes);
                    return;
                }
                next = nalOffset + 3;
                // The byte after the three-byte start code is the first NAL header byte, and bits
                // 1 to 6 hold the unit type: 0x40 gives 32, 0x42 gives 33, 0x4E gives 39.
                int nalType = (bytes[next] & 0x7e) >> 1;
                // Negative when the start code began in bytes already fed in an earlier call, for
                // which prefixFlags held the partial match.
                int lengthToNal = nalOffset - offset;
                if (lengthToNal > 0) {
                    feedNalBytes(offset, nalOffset, bytes);
                }
                int bytesWritten = limit - nalOffset;
                // Absolute stream position of the start code. Example: totalBytes is 1000 after a
                // chunk ending at index 200, with the start code at index 50; bytesWritten is 150
                // and position 850.
                long position = totalBytes - bytesWritten;
                // Passed to every buffer's end call when the start code overlapped earlier bytes;
                // 0 otherwise.
                int discardPadding = lengthToNal < 0 ? -lengthToNal : 0;
                long timeUs = pesTimeUs;
                SampleTracker tracker = nalReader;
                // Finish the previous NAL unit and emit the sample it completes.
                if (tracker.readingPrefix && tracker.firstSlice) {
                    tracker.sampleIsKeyframe = tracker.nalIsKeyframe;
                    tracker.readingPrefix = false;
                } else if (tracker.firstPrefixNal || tracker.firstSlice) {
                    // A finished sample is emitted only once the format exists; size spans from
                    // the previous unit's start to the end of this chunk.
                    if (hasOutputFormat && tracker.readingSample) {
                        long nalPosition = tracker.nalPosition;
                        int size = bytesWritten + (int) (position - nalPosition);
                        long sampleTimeUs = tracker.sampleTimeUs;
                        if (sampleTimeUs != -9223372036854775807L) {
                            tracker.output.b(sampleTimeUs, tracker.sampleIsKeyframe ? 1 : 0, (int) (nalPosition - tracker.samplePosition), size, null);
                        }
                    }
                    // The unit that just ended opens the next sample, handing over its position,
                    // time and keyframe flag.
                    tracker.samplePosition = tracker.nalPosition;
                    tracker.sampleTimeUs = tracker.nalTimeUs;
                    tracker.sampleIsKeyframe = tracker.nalIsKeyframe;
                    tracker.readingSample = true;
                }
                if (!hasOutputFormat) {
                    vpsBuffer.end(discardPadding);
                    spsBuffer.end(discardPadding);
                    ppsBuffer.end(discardPadding);
                    // The format is output once VPS, SPS and PPS are all complete.
                    if (vpsBuffer.completed && spsBuffer.completed && ppsBuffer.completed) {
                        qr1 output = trackOutput;
                        String formatId = mimeType;
                        int vpsLength = vpsBuffer.length;
                        // Initialization data is VPS, SPS and PPS copied back to back, in that
                        // order, into one array.
                        byte[] csd = new byte[spsBuffer.length + vpsLength + ppsBuffer.length];
                        System.arraycopy((byte[]) vpsBuffer.data, 0, csd, 0, vpsLength);
                        System.arraycopy((byte[]) spsBuffer.data, 0, csd, vpsBuffer.length, spsBuffer.length);
                        System.arraycopy((byte[]) ppsBuffer.data, 0, csd, vpsBuffer.length + spsBuffer.length, ppsBuffer.length);
                        byte[] spsData = (byte[]) spsBuffer.data;
                        // Profile, tier, level, size, colour and pixel ratio all come from this
                        // parsed SPS; bit depths are stored minus 8, hence the +8 below.
                        SpsData sps = NalUnits.parseSps(3, spsBuffer.length, spsData);
                        String codecs = CodecStrings.buildHevc(sps.profileSpace, sps.tierFlag, sps.profileIdc, sps.compatibilityFlags, sps.constraintBytes, sps.levelIdc);
                        FormatBuilder builder = new FormatBuilder();
                        builder.id = formatId;
                        builder.sampleMimeType = fv0.k("video/hevc");
                        builder.codecs = codecs;
                        builder.width = sps.width;
                        builder.height = sps.height;
                        builder.colorInfo = new dp(sps.colorSpace, sps.colorRange, sps.colorTransfer, null, sps.lumaBitDepthMinus8 + 8, sps.chromaBitDepthMinus8 + 8);
                        builder.pixelWidthHeightRatio = sps.pixelRatio;
                        builder.initializationData = Collections.singletonList(csd);
                        output.a(new va0(builder));
                        hasOutputFormat = true;
                    }
                }
                // end reports whether a SEI unit just completed; its payload is unescaped and read
                // through the shared scratch buffer.
                if (prefixSeiBuffer.end(discardPadding)) {
                    byte[] seiData = (byte[]) prefixSeiBuffer.data;
                    seiScratch.reset(NalUnits.unescape(prefixSeiBuffer.length, seiData), (byte[]) prefixSeiBuffer.data);
                    // Five leading bytes are skipped, and the messages are parsed with the time of
                    // the packet holding the start code.
                    seiScratch.skipBytes(5);
                    SeiParser.consume(timeUs, seiScratch, (qr1[]) parent.outputs);
                }
                if (suffixSeiBuffer.end(discardPadding)) {
                    byte[] seiData = (byte[]) suffixSeiBuffer.data;
                    seiScratch.reset(NalUnits.unescape(suffixSeiBuffer.length, seiData), (byte[]) suffixSeiBuffer.data);
                    seiScratch.skipBytes(5);
                    SeiParser.consume(timeUs, seiScratch, (qr1[]) parent.outputs);
                }
                // Start the new NAL unit.
                tracker.firstSlice = false;
                tracker.firstPrefixNal = false;
                // The new unit takes the current packet time, not the time of the unit that just
                // ended.
                tracker.nalTimeUs = pesTimeUs;
                tracker.nalBytesRead = 0;
                tracker.nalPosition = position;
                // Non-VCL types from 32 up, except suffix SEI, close and emit a sample in progress
                // unless a run of prefix units is already open.
                if (nalType >= 32 && nalType != 40) {
                    if (tracker.readingSample && !tracker.readingPrefix) {
                        if (hasOutputFormat) {
                            long sampleTimeUs = tracker.sampleTimeUs;
                            if (sampleTimeUs != -9223372036854775807L) {
                                tracker.output.b(sampleTimeUs, tracker.sampleIsKeyframe ? 1 : 0, (int) (position - tracker.samplePosition), bytesWritten, null);
                            }
                        }
                        tracker.readingSample = false;
                    }
                    // Types 32 to 35 and prefix SEI open a prefix run; firstPrefixNal is true only
                    // for the first unit of a run, so only that one closes the previous sample at
                    // the next start code.
                    if (32 <= nalType && nalType <= 35 || nalType == 39) {
                        tracker.firstPrefixNal = !tracker.readingPrefix;
                        tracker.readingPrefix = true;
                    }
                }
                // Types 16 to 21 mark keyframes; these and all types up to 9 are slices, whose
                // first-slice flag feedNalBytes must still read.
                boolean keyframe = nalType >= 16 && nalType <= 21;
                tracker.nalIsKeyframe = keyframe;
                tracker.lookingForFirstSlice = keyframe || nalType <= 9;
                if (!hasOutputFormat) {
                    vpsBuffer.start(nalType);
                    spsBuffer.start(nalType);
                    ppsBuffer.start(nalType);
                }
                prefixSeiBuffer.start(nalType);
                suffixSeiBuffer.start(nalType);
            }
        }
    }

    /**
     * Feeds one run of bytes of the current unit to the buffers and, for slices, reads the top bit
     * of the byte two past the header start.
     */
    public final void feedNalBytes(int offset, int limit, byte[] bytes) {
        SampleTracker tracker = nalReader;
        if (tracker.lookingForFirstSlice) {
            int bytesRead = tracker.nalBytesRead;
            // nalBytesRead counts unit bytes seen in earlier runs, so the byte is found even when
            // the header is split. Example: a first run of one byte leaves nalBytesRead at 1, and
            // in the next run headerOffset is offset + 1.
            int headerOffset = (offset + 2) - bytesRead;
            if (headerOffset < limit) {
                tracker.firstSlice = (bytes[headerOffset] & 128) != 0;
                tracker.lookingForFirstSlice = false;
            } else {
                tracker.nalBytesRead = (limit - offset) + bytesRead;
            }
        }
        if (!hasOutputFormat) {
            vpsBuffer.append(offset, limit, bytes);
            spsBuffer.append(offset, limit, bytes);
            ppsBuffer.append(offset, limit, bytes);
        }
        prefixSeiBuffer.append(offset, limit, bytes);
        suffixSeiBuffer.append(offset, limit, bytes);
    }

    @Override // unnamed.StreamReader
    public final void seek() {
        // Clears byte counts, time, match state, buffers and tracker flags so parsing restarts at
        // the next start code; hasOutputFormat stays set.
        totalBytes = 0L;
        pesTimeUs = -9223372036854775807L;
        NalUnits.clearPrefixFlags(prefixFlags);
        vpsBuffer.reset();
        spsBuffer.reset();
        ppsBuffer.reset();
        prefixSeiBuffer.reset();
        suffixSeiBuffer.reset();
        SampleTracker tracker = nalReader;
        // The tracker is null until initTracks has run.
        if (tracker != null) {
            tracker.lookingForFirstSlice = false;
            tracker.firstSlice = false;
            tracker.firstPrefixNal = false;
            tracker.readingSample = false;
            tracker.readingPrefix = false;
        }
    }

    @Override // unnamed.StreamReader
    public final void initTracks(w70 extractorOutput, TrackIds trackIds) {
        // Creates the track output and the tracker consume relies on, then lets the parent create
        // its SEI outputs from the same track ids.
        trackIds.advance();
        trackIds.checkInitialized();
        // The format id is read after advance, so it comes from the advanced track ids.
        mimeType = trackIds.formatId;
        trackIds.checkInitialized();
        qr1 output = extractorOutput.n(trackIds.trackId, 2);
        trackOutput = output;
        nalReader = new SampleTracker(output);
        parent.initTracks(extractorOutput, trackIds);
    }

    @Override // unnamed.StreamReader
    public final void endPacket() {
    }

    @Override // unnamed.StreamReader
    public final void startPacket(int flags, long timeUs) {
        // Units starting after this call take this time; endPacket does nothing.
        pesTimeUs = timeUs;
    }
}
