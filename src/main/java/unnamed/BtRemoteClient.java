/*
 * Wraps one Bluetooth socket as a client of a shared relay. start registers the client in
 * RelayBridge.clients and launches a daemon read thread. write queues outgoing frames on a
 * single-thread executor, so they go out in order. close tears everything down and, if the client
 * was still registered, broadcasts the new client count.
 */
package unnamed;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class BtRemoteClient {

    public final BluetoothSocket socket;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Counts write tasks that have been handed to the executor.
     */
    public final AtomicInteger pendingWrites = new AtomicInteger();
    public volatile boolean closed = false;

    public BtRemoteClient(BluetoothSocket socket) {
        this.socket = socket;
    }

    public void start() {
        synchronized (RelayBridge.clients) {
            RelayBridge.clients.add(this);
        }
        Thread readThread = new Thread(new BackgroundTask2(
                11, this), "BtRemoteClient");
        readThread.setDaemon(true);
        readThread.start();
    }

    public void write(byte opcode, byte[] payload) {
        if (closed) return;
        int queued = pendingWrites.get();
        // When more than 400 writes are pending, new writes are dropped silently.
        if (queued > 400) return;
        pendingWrites.incrementAndGet();
        try {
            executor.execute(new WriteTask(this, payload, opcode));
        } catch (Exception e) {
            // The count is undone if the executor refuses the task, for example after shutdownNow
            // in close.
            pendingWrites.decrementAndGet();
        }
    }

    public void close() {
        // The closed flag makes repeated calls return early.
        if (closed) return;
        closed = true;
        try { socket.close(); } catch (IOException ignored) {}
        executor.shutdownNow();
        boolean removed;
        synchronized (RelayBridge.clients) {
            removed = RelayBridge.clients.remove(this);
        }
        // The count is broadcast only when this call actually removed the client from the shared
        // list.
        if (removed) RemoteBroadcastServer.broadcastClientCount();
    }
}
