/*
 * Consumes a track's data without keeping it: format and sample metadata are dropped, integers are
 * passed to the buffer's putByte, and reads go into one reused scratch array.
 */
package unnamed;

import java.io.EOFException;
import java.io.InterruptedIOException;

public final class DiscardingTrackOutput implements ExtractorInput {

  /**
   * Every read overwrites this 4096-byte array from index 0, so its contents are only valid until
   * the next read.
   */
  public final byte[] scratch;

  public DiscardingTrackOutput() {
    scratch = new byte[4096];
  }

  @Override
  public void format(Format format) {}

  @Override
  public void appendInt(int value, int max, ByteBuffer2 buffer) {
    buffer.putByte(value);
  }

  @Override
  public void appendIntAtStart(int length, ByteBuffer2 byteBuffer) {
    appendInt(length, 0, byteBuffer);
  }

  @Override
  public int read(DataReader input, int length, boolean allowEndOfInput) throws EOFException, InterruptedIOException, NetworkErrorException, StatusException, SeekFailure, EndOfStreamException, ReadFailure, CloseFailure {
    return readFromInput(input, length, allowEndOfInput);
  }

  @Override
  public int readFromInput(DataReader input, int length, boolean allowEndOfInput) throws EOFException, InterruptedIOException, NetworkErrorException, StatusException, SeekFailure, EndOfStreamException, ReadFailure, CloseFailure {
    byte[] bytes = scratch;
    // Length is clamped to the scratch size, so a request for 10000 bytes consumes at most 4096
    // and callers must loop on the returned count.
    int read = input.read(bytes, 0, Math.min(bytes.length, length));
    // A -1 from the input means end of data; allowEndOfInput decides between returning -1 and
    // throwing EOFException.
    if (read == -1) {
      if (!allowEndOfInput) {
        throw new EOFException();
      }
      return -1;
    }
    return read;
  }

  @Override
  public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoInfo cryptoData) {}

}
