/*
 * Mutable per-stream state: a chunk consumer and reader, a 64-byte scratch bit reader, end and
 * finish flags, and a running byte count.
 */
package unnamed;

public final class ChunkState {
   public final ChunkConsumer consumer;
   public final ChunkReader reader;
   public final BitReader scratch;
   public boolean endOfStream;
   public boolean initialized;
   public long bytesRead;
   public boolean finished;

   public ChunkState(ChunkConsumer consumer, ChunkReader reader) {
      this.consumer = consumer;
      this.reader = reader;
      this.scratch = new BitReader(new byte[64], 0);
   }
}
