/*
 * Holds the mutable state of a stream parser: its input, scratch buffers, two int-keyed sparse
 * arrays, current and previous headers, and flags and counters. The constructor leaves every flag
 * false and every number zero. It also marks the previous header as having neither data nor a
 * header.
 */
package unnamed;

import android.util.SparseArray;

public final class StreamParserState {
    public byte[] scratchBytes;
    public final StreamInput input;
    public final NalUnitBitArray scratchBits;
    public final boolean allowDuplicates;
    public final boolean useFirstLength;
    public final SparseArray tracksById;
    public final SparseArray pesReaders;
    public ParsedHeader currentHeader;
    public ParsedHeader previousHeader;
    public boolean seenStart;
    public boolean seenEnd;
    public boolean isKeyframe;
    public boolean isComplete;
    public long duration;
    public long position;
    public long lastTimestamp;
    public long totalBytes;
    public int sequence;
    public int state;

    public StreamParserState(final StreamInput input, final boolean allowDuplicates, final boolean useFirstLength) {
        super();
        this.input = input;
        this.allowDuplicates = allowDuplicates;
        this.useFirstLength = useFirstLength;
        this.tracksById = new SparseArray();
        this.pesReaders = new SparseArray();
        this.currentHeader = new ParsedHeader();
        this.previousHeader = new ParsedHeader();
        final byte[] scratchBytes = new byte[128];
        this.scratchBytes = scratchBytes;
        // The 128-byte array stored in scratchBytes is the same one handed to scratchBits.
        this.scratchBits = new NalUnitBitArray(0, 0, scratchBytes);
        this.seenStart = false;
        this.seenEnd = false;
        final ParsedHeader previousHeader = this.previousHeader;
        previousHeader.hasData = false;
        previousHeader.hasHeader = false;
    }
}
