package unnamed;

/**
 * Hands one remote command to the server's listener on the main thread. Kind 0 comes from a JSON
 * text message, kind 1 from a binary one; both are delivered the same way.
 */
public final class MessageRunnable2 implements Runnable {
    public final RemoteBroadcastServer server;
    public final String action;
    public final Object payload;
    public final int kind;

    public MessageRunnable2(RemoteBroadcastServer server, String action, Object payload, int kind) {
        this.server = server;
        this.action = action;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ClickListener listener = server.stateListener;
        // Without a listener (no player screen yet) the command is dropped.
        if (listener != null && action != null) {
            listener.onCommand(payload, action);
        }
    }
}
