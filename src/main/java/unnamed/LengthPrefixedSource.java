/*
 * Wraps an upstream ju source that carries an extra block after every chunkLength bytes of
 * payload. Each block is one length byte counting 16-byte units, followed by that many bytes.
 * After trailing zeros are dropped, those bytes are passed to the i71's fd1 output as one sample.
 * Reads through p are capped so that they never run past the next block, and remaining counts the
 * payload bytes left before it. Opening and closing are not supported, and the other members
 * delegate to upstream.
 */
package unnamed;

import android.net.Uri;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.util.Map;

public final class LengthPrefixedSource implements ju {
    public final int chunkLength;
    public final i71 output;
    public final byte[] scratch;
    public final ju upstream;
    /**
     * Starts at chunkLength, so the first block is read only after that many payload bytes.
     */
    public int remaining;

    public LengthPrefixedSource(tm1 dataSource, int length, i71 mediaTimeCalculator) {
        o80.d(length > 0);
        this.upstream = dataSource;
        this.chunkLength = length;
        this.output = mediaTimeCalculator;
        // A one-byte buffer for each block's length byte.
        this.scratch = new byte[1];
        this.remaining = length;
    }

    @Override
    public final long b(nu spec) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void close() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void d(hw1 transferListener) {
        transferListener.getClass();
        this.upstream.d(transferListener);
    }

    @Override
    public final Uri k() {
        return this.upstream.k();
    }

    @Override
    public final Map n() {
        return this.upstream.n();
    }

    @Override
    public final int p(byte[] target, int offset, int length) throws EOFException, InterruptedIOException, aa, ReadException, UnsupportedTypeException, StreamException, SeekException, PlaybackException2 {
        int bytesRead;
        // A block sits at the boundary and must be consumed before any more payload is returned.
        if (this.remaining == 0) {
            byte[] scratchByte = this.scratch;
            if (this.upstream.p(scratchByte, 0, 1) == -1) {
                return -1;
            }
            // The length byte counts blocks of 16 bytes.
            int chunkLength = (scratchByte[0] & 255) << 4;
            // For example, a length byte of 0x03 gives 3 << 4 = 48 bytes, and & 255 keeps bytes
            // above 127 from turning negative.
            if (chunkLength != 0) {
                byte[] data = new byte[chunkLength];
                int offset2 = 0;
                // Loops because upstream may return fewer bytes than requested, and end of input
                // partway through a block returns -1.
                for (int remaining2 = chunkLength; remaining2 > 0; remaining2 -= bytesRead) {
                    bytesRead = this.upstream.p(data, offset2, remaining2);
                    if (bytesRead == -1) {
                        return -1;
                    }
                    offset2 += bytesRead;
                }
                // Drop trailing zero padding.
                while (chunkLength > 0 && data[chunkLength - 1] == 0) {
                    chunkLength--;
                }
                // A block made only of zeros trims to nothing, and no sample is sent.
                if (chunkLength > 0) {
                    e11 packet = new e11(chunkLength, data);
                    i71 calculator = this.output;
                    // Before the first sample W is false and T is used. After that the time is the
                    // larger of X.v(true) and T.
                    long timeUs = !calculator.W ? calculator.T : Math.max(calculator.X.v(true), calculator.T);
                    int a = packet.a();
                    fd1 output = calculator.V;
                    output.getClass();
                    output.c(a, 0, packet);
                    output.b(timeUs, 1, a, 0, null);
                    calculator.W = true;
                }
            }
            // The counter is reset even after a zero-length block.
            this.remaining = this.chunkLength;
        }
        // Capping at remaining stops the read at the next block. With remaining 10 and length 100,
        // at most 10 bytes are read.
        int bytesRead2 = this.upstream.p(target, offset, Math.min(this.remaining, length));
        // At end of input the counter is left as it is.
        if (bytesRead2 != -1) {
            this.remaining -= bytesRead2;
        }
        return bytesRead2;
    }
}
