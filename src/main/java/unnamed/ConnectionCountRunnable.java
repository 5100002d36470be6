/*
 * Sends every connected remote the current number of connected remotes, as one JSON broadcast
 * through RemoteBroadcastServer. The count and kind are fixed when the task is built, so a queued
 * task reports the count from that moment.
 */
package unnamed;

import android.util.Log;

import org.json.JSONObject;

/**
 * Tells every connected remote how many remotes are connected, after one connected (kind 1) or
 * disconnected (kind 0).
 */
public final class ConnectionCountRunnable implements Runnable {
    public final RemoteBroadcastServer server;
    public final int count;
    public final int kind;

    public ConnectionCountRunnable(RemoteBroadcastServer server, int count, int kind) {
        this.server = server;
        this.count = count;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            // The text sent has the form {"type":"client_count","count":3}.
            JSONObject message = new JSONObject();
            message.put("type", "client_count");
            message.put("count", count);
            server.broadcast(message.toString());
        } catch (Exception e) {
            // Any failure to build or broadcast the message is only logged, so no exception leaves
            // run.
            Log.w("RemoteBroadcast", "Error sending client count", e);
        }
    }
}
