/*
 * Wraps an extractor input so that positions and length are reported relative to a fixed offset
 * into the underlying stream. Every read, peek and skip passes straight through to the wrapped
 * input. Only getPosition, getPeekPosition and getLength subtract the offset, and the buffer
 * offsets and lengths given to other methods reach the wrapped input unchanged. The wrapper keeps
 * no position of its own, so reading through it or through the wrapped input moves the same
 * underlying position.
 */
package unnamed;

import java.io.EOFException;
import java.io.InterruptedIOException;

public final class OffsetExtractorInput implements ExtractorInput2 {
    public final ExtractorInput2 input;
    public final long offset;

    public OffsetExtractorInput(ExtractorInput2 input, long offset) {
        this.input = input;
        // The wrapped input must already be at or past the offset, so getPosition starts at zero
        // or above. For example, an input at position 100 wrapped with offset 100 reports position
        // 0. Later calls do not recheck this.
        Assertions.checkArgument(input.getPosition() >= offset);
        this.offset = offset;
    }

    @Override
    public final void resetPeekPosition() {
        this.input.resetPeekPosition();
    }

    @Override
    public final void skipFully(int length) throws EOFException, InterruptedIOException, NetworkErrorException, StatusException, SeekFailure, EndOfStreamException, ReadFailure, CloseFailure {
        // Skips and reads advance the underlying position, which getPosition then reports minus
        // the offset.
        this.input.skipFully(length);
    }

    @Override
    public final void peekFully(int offset, int length, byte[] target) throws EOFException, InterruptedIOException, NetworkErrorException, StatusException, SeekFailure, EndOfStreamException, ReadFailure, CloseFailure {
        // The offset parameter here shadows the field and is a peek offset, so it is passed
        // through without being shifted by the wrapper's offset.
        this.input.peekFully(offset, length, target);
    }

    @Override
    public final int skip(int length) throws EOFException, InterruptedIOException, NetworkErrorException, StatusException, SeekFailure, EndOfStreamException, ReadFailure, CloseFailure {
        return this.input.skip(length);
    }

    @Override
    public final int peek(int offset, int length, byte[] target) throws EOFException, InterruptedIOException, NetworkErrorException, StatusException, SeekFailure, EndOfStreamException, ReadFailure, CloseFailure {
        return this.input.peek(offset, length, target);
    }

    @Override
    public final boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws EOFException, InterruptedIOException, NetworkErrorException, StatusException, SeekFailure, EndOfStreamException, ReadFailure, CloseFailure {
        return this.input.readFully(target, offset, length, allowEndOfInput);
    }

    @Override
    public final boolean advancePeekPosition(int length, boolean allowEndOfInput) throws EOFException, InterruptedIOException, NetworkErrorException, StatusException, SeekFailure, EndOfStreamException, ReadFailure, CloseFailure {
        return this.input.advancePeekPosition(length, allowEndOfInput);
    }

    @Override
    public final long getPeekPosition() {
        // Underlying peek position 150 with offset 100 is reported as 50.
        return this.input.getPeekPosition() - this.offset;
    }

    @Override
    public final boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws EOFException, InterruptedIOException, NetworkErrorException, StatusException, SeekFailure, EndOfStreamException, ReadFailure, CloseFailure {
        return this.input.peekFully(target, offset, length, allowEndOfInput);
    }

    @Override
    public final long getLength() {
        // Reports the length seen from the offset onward: an underlying length of 1000 with offset
        // 100 gives 900.
        return this.input.getLength() - this.offset;
    }

    @Override
    public final void advancePeekPosition(int length) throws EOFException, InterruptedIOException, NetworkErrorException, StatusException, SeekFailure, EndOfStreamException, ReadFailure, CloseFailure {
        this.input.advancePeekPosition(length);
    }

    @Override
    public final int read(byte[] target, int offset, int length) throws EOFException, InterruptedIOException, NetworkErrorException, StatusException, SeekFailure, EndOfStreamException, ReadFailure, CloseFailure {
        return this.input.read(target, offset, length);
    }

    @Override
    public final long getPosition() {
        // Uses the same shift as getPeekPosition, so the two positions stay comparable after the
        // subtraction.
        return this.input.getPosition() - this.offset;
    }

    @Override
    public final void readFully(byte[] target, int offset, int length) throws EOFException, InterruptedIOException, NetworkErrorException, StatusException, SeekFailure, EndOfStreamException, ReadFailure, CloseFailure {
        this.input.readFully(target, offset, length);
    }
}
