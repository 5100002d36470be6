/*
 * Result callback that, in any nonzero mode, adds a fixed amount and count to per-session running
 * totals in a StatsSink. The key comes from the owner's timeline and media period. Mode 0 only
 * checks the argument for null.
 */
package unnamed;

public final class StatsAccumulator implements ResultSink {
    public final int mode;
    public final ChannelToken owner;
    public final int count;
    public final long amount;

    public StatsAccumulator(ChannelToken owner, int count, long amount, long estimate, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.count = count;
        this.amount = amount;
    }

    @Override
    public final void accept(Object o) {
        switch (mode) {
            // getClass() acts as a null check, throwing NullPointerException for a null argument.
            case 0 -> ((SessionToken) o).getClass();
            default -> {
                StatsSink statsSink = (StatsSink) ((SessionToken) o);
                statsSink.getClass();
                ChannelToken channelToken = owner;
                MediaPeriodId mediaPeriodId = channelToken.mediaPeriodId;
                // With no media period on the owner there is no session key, so nothing is
                // recorded.
                if (mediaPeriodId != null) {
                    Timeline timeline = channelToken.timeline;
                    String keyFor = statsSink.keyer.keyFor(timeline, mediaPeriodId);
                    Long previousAmount = (Long) statsSink.amountBySession.get(keyFor);
                    Long previousCount = (Long) statsSink.countBySession.get(keyFor);
                    // A missing entry counts as zero. For example, a previous amount of 500 plus
                    // 200 stores 700, and a first report stores 200. count is widened from int to
                    // long before it is added.
                    statsSink.amountBySession.put(keyFor, Long.valueOf((previousAmount == null ? 0L : previousAmount.longValue()) + amount));
                    statsSink.countBySession.put(keyFor, Long.valueOf((previousCount != null ? previousCount.longValue() : 0L) + count));
                }
            }
        }
    }
}
