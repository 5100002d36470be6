/*
 * Parses MPEG audio frames from PES payload bytes and writes each complete frame to a SampleOutput
 * as one sample. consume runs a three-state loop: 0 scans for the sync bytes, 1 gathers the 4-byte
 * header in headerScratch, 2 copies the rest of the frame, and a finished frame returns to 0.
 * createTracks must run before consume, and packetStarted must supply a timestamp before the first
 * frame's metadata is written; seek resets parsing. The format is sent once, from the first valid
 * header.
 */
package unnamed;

public final class Mp3Reader implements StreamReader {
   public final String language;
   public boolean formatSent;
   /**
    * Parser state: 0 searching for sync, 1 reading header, 2 reading frame body.
    */
   public int state;
   /**
    * Bytes of the current header or frame taken so far; it is also the write offset into
    * headerScratch, so a header split across buffers resumes where it stopped.
    */
   public int frameBytesRead;
   /**
    * Byte 0 is preset to 0xFF because the sync search stores only the second header byte.
    */
   public final ByteBuffer2 headerScratch;
   public final MpegAudioHeader header;
   public final int trackFlags;
   public String trackId;
   public SampleOutput output;
   /**
    * Long.MIN_VALUE + 1 marks the time as unset; readFrameRemainder asserts it was set.
    */
   public long timeUs;
   /**
    * Holds the current frame's total size from the header, the byte count state 2 copies up to.
    */
   public int sampleBytesWritten;
   /**
    * Whether the last byte scanned was 0xFF, kept across consume calls so a sync pair split
    * between buffers is still found.
    */
   public boolean pendingSync;
   public long frameDurationUs;

   public Mp3Reader(String language, int trackFlags) {
      this.state = 0;
      this.headerScratch = new ByteBuffer2(4);
      this.headerScratch.data[0] = -1;
      this.header = new MpegAudioHeader();
      this.timeUs = -9223372036854775807L;
      this.language = language;
      this.trackFlags = trackFlags;
   }

   @Override
   public void packetStarted(int pesType, long timeUs) {
      this.timeUs = timeUs;
   }

   @Override
   public void packetFinished() {
   }

   @Override
   public void seek() {
      // Clearing pendingSync stops a 0xFF seen before the seek from pairing with the first byte
      // after it.
      this.state = 0;
      this.frameBytesRead = 0;
      this.pendingSync = false;
      this.timeUs = -9223372036854775807L;
   }

   @Override
   public void createTracks(ExtractorOutput extractorOutput, TrackIdGenerator idGenerator) {
      // trackId is read after the first generate call and the track index after the second.
      idGenerator.generateNewId();
      idGenerator.generate();
      this.trackId = idGenerator.id;
      idGenerator.generate();
      this.output = extractorOutput.track(idGenerator.index, 1);
   }

   @Override
   public void consume(ByteBuffer2 data) {
      Assertions.checkNotNull(this.output);

      // Each handler either consumes bytes or changes state, and the loop runs until the buffer is
      // drained.
      while(data.bytesLeft() > 0) {
         switch (this.state) {
            case 0:
               this.findSync(data);
               break;
            case 1:
               this.readHeaderRemainder(data);
               break;
            case 2:
               this.readFrameRemainder(data);
               break;
            default:
               throw new IllegalStateException();
         }
      }

   }

   // A frame starts with 0xFF followed by a byte whose top three bits are set
   private void findSync(ByteBuffer2 pesBuffer) {
      byte[] pesBufferData = pesBuffer.data;
      int startOffset = pesBuffer.position;
      int endOffset = pesBuffer.limit;

      for(int i = startOffset; i < endOffset; ++i) {
         boolean readPastSyncByte = (pesBufferData[i] & 255) == 255;
         // pendingSync still holds the previous byte's test here, since it is overwritten only on
         // the next line. Example: bytes FF FB; FF sets pendingSync, then FB & E0 equals E0, so FB
         // becomes header byte 1 and parsing resumes after it.
         boolean headerSecondByteAvailable = this.pendingSync && (pesBufferData[i] & 224) == 224;
         this.pendingSync = readPastSyncByte;
         if (headerSecondByteAvailable) {
            pesBuffer.setPosition(i + 1);
            this.pendingSync = false;
            this.headerScratch.data[1] = pesBufferData[i];
            this.frameBytesRead = 2;
            this.state = 1;
            return;
         }
      }

      // No sync in this buffer: all of it is skipped, and pendingSync remembers whether it ended
      // on 0xFF.
      pesBuffer.setPosition(endOffset);
   }

   private void readHeaderRemainder(ByteBuffer2 pesBuffer) {
      // Takes only what is missing to reach 4 header bytes.
      int bytesToRead = Math.min(pesBuffer.bytesLeft(), 4 - this.frameBytesRead);
      pesBuffer.readBytes(this.frameBytesRead, bytesToRead, this.headerScratch.data);
      this.frameBytesRead += bytesToRead;
      if (this.frameBytesRead >= 4) {
         this.headerScratch.setPosition(0);
         int header = this.headerScratch.readInt();
         if (!this.header.setFromHeader(header)) {
            this.frameBytesRead = 0;
            this.state = 1;
         } else {
            this.sampleBytesWritten = this.header.frameSize;
            if (!this.formatSent) {
               // Computed once with the format; e.g. 1152 samples at 44100 Hz gives 1152000000 /
               // 44100 = 26122 microseconds after integer division.
               this.frameDurationUs = this.header.samplesPerFrame * 1000000L / this.header.sampleRate;
               FormatBuilder formatBuilder = new FormatBuilder();
               formatBuilder.id = this.trackId;
               formatBuilder.sampleMimeType = MimeTypeHelper.normalize((String) this.header.mimeType);
               formatBuilder.maxInputSize = 4096;
               formatBuilder.channelCount = this.header.channelCount;
               formatBuilder.sampleRate = this.header.sampleRate;
               formatBuilder.language = this.language;
               formatBuilder.trackFlags = this.trackFlags;
               this.output.format(new TrackFormat(formatBuilder));
               this.formatSent = true;
            }

            this.headerScratch.setPosition(0);
            // The 4 header bytes open the sample so it holds the whole frame; frameBytesRead stays
            // 4, so state 2 counts the header toward the frame size.
            this.output.sampleData(4, this.headerScratch);
            this.state = 2;
         }
      }
   }

   private void readFrameRemainder(ByteBuffer2 pesBuffer) {
      // Copies no more than what remains of the frame; the rest of the buffer is left for the next
      // state.
      int bytesToRead = Math.min(pesBuffer.bytesLeft(), this.sampleBytesWritten - this.frameBytesRead);
      this.output.sampleData(bytesToRead, pesBuffer);
      this.frameBytesRead += bytesToRead;
      if (this.frameBytesRead >= this.sampleBytesWritten) {
         Assertions.checkState(this.timeUs != -9223372036854775807L);
         // Metadata is written only once the full frame has been copied, with the frame size and
         // offset 0.
         this.output.sampleMetadata(this.timeUs, 1, this.sampleBytesWritten, 0, null);
         // A later frame in the same packet gets this time plus one frame duration.
         this.timeUs += this.frameDurationUs;
         this.frameBytesRead = 0;
         this.state = 0;
      }

   }
}
