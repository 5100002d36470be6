/*
 * Runs one of two actions on a pending entry, chosen by kind.
 */
package unnamed;

public final class DeferredPadAction implements Runnable {
    public final int kind;
    public final PendingList owner;
    public final PendingEntry entry;

    public DeferredPadAction(PendingList pendingList, PendingEntry pendingEntry, int kind) {
        this.kind = kind;
        this.owner = pendingList;
        this.entry = pendingEntry;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The membership check means an entry removed from b before this runs gets no
                // Utils.p call.
                if (this.owner.b.contains(this.entry)) {
                    Utils.p(this.entry.a, this.entry.c.p0);
                }
                return;
            default:
                // Every kind other than 0 removes the entry from both b and c.
                this.owner.b.remove(this.entry);
                this.owner.c.remove(this.entry);
                return;
        }
    }
}
