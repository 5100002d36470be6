/*
 * Each run writes at most one frame to the client's socket and flushes it. A client already marked
 * closed gets nothing. An IOException closes the client. The finally block decrements the client's
 * pendingWrites counter on every path, including the early return, so that count goes down once
 * for each task run, whether the write happened, was skipped or failed.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Sends one frame to a Bluetooth remote: [u8 type][int32 length, big-endian][payload], the format
 * BackgroundTask2 kind 11 reads. A write error closes the client.
 */
public final class WriteTask implements Runnable {
    public final BtRemoteClient client;
    public final byte[] payload;
    public final byte opcode;

    public WriteTask(BtRemoteClient client, byte[] payload, byte opcode) {
        this.client = client;
        this.payload = payload;
        this.opcode = opcode;
    }

    @Override
    public final void run() {
        try {
            if (client.closed) {
                return;
            }
            // A null payload is sent as a frame of only the five header bytes, with length 0.
            byte[] data = payload != null ? payload : new byte[0];
            ByteBuffer frame = ByteBuffer.allocate(5 + data.length);
            frame.put(opcode);
            frame.putInt(data.length);
            frame.put(data);
            OutputStream out = client.socket.getOutputStream();
            out.write(frame.array());
            out.flush();
        } catch (IOException e) {
            client.close();
        } finally {
            client.pendingWrites.decrementAndGet();
        }
    }
}
