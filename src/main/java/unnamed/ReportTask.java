/*
 * Runnable that reports decoder statistics to the player's analytics hub, choosing by kind the
 * event id, the event time source and the action variant to send.
 */
package unnamed;

public final class ReportTask implements Runnable {
    public final int kind;
    public final TaskOwner owner;
    public final DecoderStats callback;

    public ReportTask(TaskOwner taskOwner, DecoderStats stats, int i) {
        this.kind = i;
        this.owner = taskOwner;
        this.callback = stats;
    }

    @Override
    public final void run() {
        // Kind 0 sends event 1013 with the playing period's event time, and any other kind falls
        // to the default branch and sends event 1007 with the reading event time.
        switch (this.kind) {
            case 0: {
                TaskOwner taskOwner = this.owner;
                DecoderStats stats = this.callback;
                // Waits until pending counter updates are visible before reporting them.
                synchronized (stats) {
                }
                // Both branches cast the owner's listener and the player's analytics object, so a
                // different runtime type throws ClassCastException before any event is sent.
                PlayerListener listener = (PlayerListener) taskOwner.listener;
                AnalyticsEventHub hub = (AnalyticsEventHub) listener.player.analytics;
                EventTimeInfo eventTime = hub.createEventTime(hub.periodTracker.playingPeriod);
                hub.sendEvent(eventTime, 1013, new AnalyticsEventAction(eventTime, stats, 2));
                return;
            }
            default: {
                PlayerListener listener = (PlayerListener) this.owner.listener;
                PlayerCore player = listener.player;
                AnalyticsEventHub hub = (AnalyticsEventHub) player.analytics;
                EventTimeInfo eventTime = hub.createReadingEventTime();
                hub.sendEvent(eventTime, 1007, new AnalyticsEventAction(eventTime, this.callback, 1));
                return;
            }
        }
    }
}
