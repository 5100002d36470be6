/*
 * Stops the active remote broadcast session if there is one, and the constructor's argument is
 * ignored.
 */
package unnamed;

public final class StopPlaybackTask implements Runnable {
    public StopPlaybackTask(int kind) {
    }

    @Override
    public final void run() {
        // The static field is read once, so the null check and the stop call see the same session.
        RemoteBroadcastSession session = RemoteBroadcastServer.activeSession;
        if (session != null) {
            session.stop();
        }
    }
}
