/*
 * Runs one deferred step for a queued operation on its owner queue. Kind 0 applies the item's
 * state to its host content, but only while the item is still pending. Any other kind drops the
 * item from both the pending and running collections.
 */
package unnamed;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final OperationQueue owner;
    public final QueuedOperation item;

    public ActionRunnable(OperationQueue owner, QueuedOperation item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        QueuedOperation item = this.item;
        OperationQueue owner = this.owner;
        switch (kind) {
            case 0:
                if (owner.pending.contains(item)) {
                    StateUtils.applyState(item.state, item.host.content);
                }
                return;
            default:
                owner.pending.remove(item);
                owner.running.remove(item);
        }
    }
}
