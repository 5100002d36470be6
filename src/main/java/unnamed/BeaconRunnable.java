package unnamed;

import android.util.Log;

/**
 * Start, stop and upkeep steps of the remote server, chosen by kind: 0 a client connected, 1 the
 * server started, 2 retry a failed start, 3 start (own thread), 4 stop (own thread), 5 network
 * changed (beacon thread).
 */
public final class BeaconRunnable implements Runnable {
    public final RemoteBroadcastServer server;
    public final int kind;

    public BeaconRunnable(RemoteBroadcastServer server, int kind) {
        this.server = server;
        this.kind = kind;
    }

    @Override
    public final void run() {
        RemoteBroadcastServer server = this.server;
        switch (kind) {
            case 0: {
                ClickListener listener = server.stateListener;
                if (listener != null) {
                    listener.onCommand(null, "client_connected");
                }
                return;
            }
            case 1:
                server.acquireLocks();
                return;
            case 2: {
                // A WebSocketServer starts only once, so the retry runs on a new server for the same
                // port, which takes over the listener and the last state.
                RemoteBroadcastServer fresh;
                synchronized (RemoteBroadcastServer.class) {
                    if (RemoteBroadcastServer.instance != server) {
                        return;
                    }
                    RemoteBroadcastServer.restartAttempts++;
                    server.stopBeacon();
                    fresh = new RemoteBroadcastServer(server.getPort());
                    fresh.stateListener = server.stateListener;
                    fresh.lastState = server.lastState;
                    RemoteBroadcastServer.instance = fresh;
                }
                fresh.scheduleStart();
                return;
            }
            case 3:
                try {
                    server.start();
                } catch (Exception e) {
                    server.starting = false;
                    Log.e("RemoteBroadcast", "Error starting server", e);
                }
                return;
            case 4:
                try {
                    server.stop(1000);
                } catch (Exception e) {
                    Log.w("RemoteBroadcast", "Error stopping server", e);
                }
                if (server.beaconSocket != null) {
                    server.beaconSocket.close();
                    server.beaconSocket = null;
                }
                return;
            default:
                // Beacons go every second again for 30 s, so remotes find the new address soon.
                server.startTime = System.currentTimeMillis();
                server.beaconHandler.removeCallbacks(server.restartRunnable);
                server.beaconHandler.post(server.restartRunnable);
                return;
        }
    }
}
