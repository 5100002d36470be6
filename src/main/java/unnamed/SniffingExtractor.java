/*
 * Exposes a whole input stream as one sample on a single track. init() must run first: it creates
 * the track with a language-tagged format, declares that there are no more tracks, publishes an
 * unbounded seek map and enters the reading state. Each read() then copies up to 1024 bytes and
 * adds them to a running total. At end of input, read() writes one sample covering all the bytes
 * at time 0 and switches to the finished state.
 */
package unnamed;

import java.io.EOFException;
import java.io.InterruptedIOException;

public final class SniffingExtractor implements Extractor {
   public int sampleBytesWritten;
   public int state;
   public ExtractorOutput extractorOutput;
   public TrackOutput trackOutput;
   public final int sniffValue;
   public final int bytesToSniff;
   public final String language;

   public SniffingExtractor(int sniffValue, int bytesToSniff, String language) {
      this.sniffValue = sniffValue;
      this.bytesToSniff = bytesToSniff;
      this.language = language;
   }

   @Override
   public final void init(ExtractorOutput output) {
      this.extractorOutput = output;
      this.trackOutput = output.track(1024, 4);
      FormatBuilder formatBuilder = new FormatBuilder();
      formatBuilder.language = MediaSupport.normalizeLanguage(this.language);
      this.trackOutput.format(new TrackFormat(formatBuilder));
      this.extractorOutput.endTracks();
      this.extractorOutput.seekMap(new UnboundedSeekMap());
      // State 0 means not initialised, 1 means copying bytes and 2 means finished. read() depends
      // on these three values.
      this.state = 1;
   }

   @Override
   public final Extractor getUnderlyingImplementation() {
      return this;
   }

   @Override
   public final boolean sniff(ExtractorInput input) throws EOFException, InterruptedIOException, ParserException, ReadException, UnsupportedTypeException, StreamException, SeekException, PlaybackException2 {
      int length = this.bytesToSniff;
      int expected = this.sniffValue;
      // Both constructor values must be set, or sniffing fails immediately with an exception.
      Assertions.checkState(expected != -1 && length != -1);
      ParsableByteArray buffer = new ParsableByteArray(length);
      input.peekFully(0, length, buffer.data);
      // Only the first int read from the peeked bytes is compared with sniffValue. Any further
      // peeked bytes are ignored.
      return buffer.readInt() == expected;
   }

   @Override
   public final int read(ExtractorInput input, PositionHolder position) throws EOFException, InterruptedIOException, ParserException, ReadException, UnsupportedTypeException, StreamException, SeekException, PlaybackException2 {
      int currentState = this.state;
      // When finished, read() reports end of input. If init() was never called, the state is 0 and
      // read() throws.
      if (currentState != 1) {
         if (currentState == 2) {
            return -1;
         }
         throw new IllegalStateException();
      } else {
         TrackOutput output = this.trackOutput;
         output.getClass();
         int bytesRead = output.readData(input, 1024, true);
         if (bytesRead == -1) {
            this.state = 2;
            // The whole stream becomes one sample. For example, reads of 1024, 1024 and 300 bytes
            // followed by end of input give a single 2348-byte sample at time 0 with flag value 1.
            this.trackOutput.sampleMetadata(0L, 1, this.sampleBytesWritten, 0, null);
            this.sampleBytesWritten = 0;
         } else {
            this.sampleBytesWritten += bytesRead;
         }

         return 0;
      }
   }

   @Override
   public final void seek(long position, long timeUs) {
      // Seeking to the start, or seeking while still copying, restarts the byte count from zero. A
      // finished extractor asked to seek to a non-zero position stays finished.
      if (position == 0L || this.state == 1) {
         this.state = 1;
         this.sampleBytesWritten = 0;
      }

   }

   @Override
   public final void release() {
   }
}
