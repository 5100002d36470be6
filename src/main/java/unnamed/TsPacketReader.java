package unnamed;

/**
 * Rebuilds sections that may span several packets, then hands each complete section to a packet
 * reader. A section is a 3-byte header with a 12-bit length, followed by its body, with an
 * optional CRC-32 at the end. After init, seek, padding or a failed CRC, input is skipped until a
 * packet flagged as a unit start gives a pointer to the next section.
 */
public final class TsPacketReader implements PayloadReader {

    private static final int HEADER_LENGTH = 3;

    public final PacketReader packetReader;
    public final ParsableByteArray buffer;

    /**
     * The total section size, header included.
     */
    public int chunkSize;
    /**
     * How many bytes of the current section have been collected in buffer so far; 0 means the next
     * byte begins a section.
     */
    public int bytesRead;
    public boolean hasCrc;

    public boolean needsResync;

    public TsPacketReader(PacketReader spsReader) {
        this.packetReader = spsReader;
        this.buffer = new ParsableByteArray(32);
    }

    @Override
    public void init(TrackIdGenerator timestampAdjuster, ExtractorOutput extractorOutput,
                     UniqueIdGenerator trackIdGenerator) {
        packetReader.init(timestampAdjuster, extractorOutput, trackIdGenerator);
        needsResync = true;
    }

    @Override
    public void seek() {
        needsResync = true;
    }

    @Override
    public void consume(int flags, ParsableByteArray data) {
        // Bit 0 of flags marks a packet where a new section starts. Its first byte is a pointer
        // giving how far ahead that start lies.
        boolean payloadUnitStartIndicator = (flags & 1) != 0;
        int nextChunkOffset = -1;
        if (payloadUnitStartIndicator) {
            int pointerField = data.readUnsignedByte();
            nextChunkOffset = data.position + pointerField;
        }

        // Ignore packets until we successfully find the start of the next chunk.
        if (needsResync) {
            if (!payloadUnitStartIndicator) {
                return;
            }
            needsResync = false;
            // When not resyncing, the pointer byte is still consumed, but the read goes on from
            // there with the section already in progress.
            data.setPosition(nextChunkOffset);
            bytesRead = 0;
        }

        while (data.bytesLeft() > 0) {
            if (bytesRead < HEADER_LENGTH) {
                // A table id of 0xFF marks padding, so discard the rest of the packet.
                if (bytesRead == 0) {
                    int tableId = data.readUnsignedByte();
                    // The table id is only peeked: the position steps back so the byte is copied
                    // with the rest of the header.
                    data.setPosition(data.position - 1);
                    if (tableId == 0xFF) {
                        needsResync = true;
                        return;
                    }
                }

                int bytesToRead = Math.min(data.bytesLeft(), HEADER_LENGTH - bytesRead);
                data.readBytes(bytesRead, bytesToRead, this.buffer.data);
                bytesRead += bytesToRead;
                if (bytesRead == HEADER_LENGTH) {
                    this.buffer.setPosition(0);
                    this.buffer.setLimit(HEADER_LENGTH);
                    this.buffer.skipBytes(1); // table_id
                    int b1 = this.buffer.readUnsignedByte();
                    int b2 = this.buffer.readUnsignedByte();
                    // The top bit of the second header byte marks a section that ends in a CRC.
                    this.hasCrc = (b1 & 0x80) != 0;
                    // Example: bytes 0xB0 and 0x1D give hasCrc true and a size of 29 + 3 = 32.
                    this.chunkSize = ((b1 & 0xf) << 8 | b2) + 3;
                    int currentLimit = buffer.data.length;
                    if (currentLimit < this.chunkSize) {
                        this.buffer.ensureCapacity(
                                Math.min(
                                        4098,
                                        Math.max(this.chunkSize, currentLimit * 2)));

                    }
                }
                continue;
            }
            int bytesToRead =
                    Math.min(data.bytesLeft(), this.chunkSize - bytesRead);
            data.readBytes(bytesRead, bytesToRead, buffer.data);
            bytesRead += bytesToRead;
            if (bytesRead == chunkSize) {
                if (hasCrc) {
                    // A CRC-32 run over the whole section, including its stored CRC, comes out as
                    // 0 when the section is intact.
                    if (MathUtil.crc32(buffer.data, 0, chunkSize, 0xffffffff) != 0) {
                        needsResync = true;
                        return;
                    }
                    // Strip the CRC from the end of the chunk.
                    buffer.setLimit(chunkSize - 4);
                } else {
                    this.buffer.setLimit(chunkSize);
                }
                this.buffer.setPosition(0);
                packetReader.consume(buffer);
                // Resetting the count lets another section start in the same packet.
                bytesRead = 0;
            }
        }
    }

}
