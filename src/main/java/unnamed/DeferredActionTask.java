/*
 * Sends one request through the CueBuilder reached via the holder's ServiceClient and its player,
 * choosing the variant by the action code fixed at construction. Code 0 first waits for the lock's
 * monitor, then builds a source from the tracker's current value and dispatches it with code 1013.
 * Any other code builds the latest source and dispatches it with code 1007. Both variants hand the
 * same lock to the RequestRunnable they dispatch, with mode 2 or 1 respectively.
 */
package unnamed;

public final class DeferredActionTask implements Runnable {
    public final int action;
    public final RequestHolder holder;
    public final ExecutorLock lock;

    public DeferredActionTask(RequestHolder holder, ExecutorLock condition, int i) {
        this.action = i;
        this.holder = holder;
        this.lock = condition;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                RequestHolder showControllerViewHolder = this.holder;
                final ExecutorLock condition = this.lock;
                // empty block on the lock orders this task after earlier updates made under it
                synchronized (condition) {
                }
                final ServiceClient mediaControllerImplApi21 = (ServiceClient) showControllerViewHolder.client;
                int i = MediaUtil.SDK_INT;
                final CueBuilder headerPlaybackQueueFragment$Queue$Grouper = (CueBuilder) mediaControllerImplApi21.player.cueBuilder;
                final ColumnSource trim = headerPlaybackQueueFragment$Queue$Grouper.createSource(headerPlaybackQueueFragment$Queue$Grouper.tracker.current);
                // The RequestRunnable receives the same source that is dispatched, so its callback
                // works on that source.
                headerPlaybackQueueFragment$Queue$Grouper.dispatch(trim, 1013, new RequestRunnable(trim, condition, 2));
                break;
            default:
                final ServiceClient mediaControllerImplApi212 = (ServiceClient) this.holder.client;
                int i2 = MediaUtil.SDK_INT;
                final MediaPlayerImpl mediaPlayerImpl2 = mediaControllerImplApi212.player;
                // Fails fast with NullPointerException when the client has no player.
                mediaPlayerImpl2.getClass();
                final CueBuilder headerPlaybackQueueFragment$Queue$Grouper2 = (CueBuilder) mediaPlayerImpl2.cueBuilder;
                final ColumnSource t = headerPlaybackQueueFragment$Queue$Grouper2.createLatestSource();
                headerPlaybackQueueFragment$Queue$Grouper2.dispatch(t, 1007, new RequestRunnable(t, this.lock, 1));
                break;
        }
    }
}
