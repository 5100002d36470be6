/*
 * Passes the wrapped jt1 timeline's period through g and then adjusts it. It looks up the period's
 * window into a reused it1. When a() holds on that window, the period is reset from the caller's
 * period fields with l3.g and a true flag; otherwise the period is only marked as a placeholder.
 * Window lookups through n go straight to the wrapped timeline.
 */
package unnamed;

/** Adjusts period information from the wrapped timeline. */
public final class PeriodAdjustingTimeline extends hb0 {
    /**
     * One it1 is reused by every g call as the target of the window lookup.
     */
    public final Object reusableWindow;
    public Object payload;

    public PeriodAdjustingTimeline(
            a51 mediaSource, jt1 timeline) {
        super(timeline);
        this.reusableWindow = new it1();
    }

    @Override
    public final TimeWindow g(
            int periodIndex, TimeWindow period, boolean setIds) {
        jt1 timelineChangeReason = this.b;
        TimeWindow r = timelineChangeReason.g(periodIndex, period, setIds);

        it1 q =
                timelineChangeReason.n(r.windowIndex, (it1) this.reusableWindow, 0L);
        if (q.a()) {
            r.set(
                    period.id,
                    period.uid,
                    period.windowIndex,
                    period.durationUs,
                    period.positionInWindowUs,
                    l3.g,
                    true);
        } else {
            r.isPlaceholder = true;
        }
        return r;
    }

    @Override
    public final it1 n(
            int windowIndex, it1 window, long defaultPositionMs) {
        return b.n(windowIndex, window, defaultPositionMs);
    }
}
