/*
 * A Consumer with two behaviours chosen by kind: it either only checks the target, or treats the
 * target as Totals and adds fixed increments to its per-key sum and count maps, keyed by the
 * source's timeline and column.
 */
package unnamed;

import java.util.HashMap;

public final class CounterUpdater implements Consumer {
    public final ColumnSource source;
    public final int countIncrement;
    public final long sumIncrement;
    public final int kind;    // 0 only checks the listener; any other value updates the totals

    public CounterUpdater(ColumnSource source, int countIncrement, long sumIncrement, long extra, int kind) {
        this.kind = kind;
        this.source = source;
        this.countIncrement = countIncrement;
        this.sumIncrement = sumIncrement;
    }

    @Override
    public final void accept(Object target) {
        switch (kind) {
            case 0:
                ((Listener)target).getClass();
                return;
            default:
                Totals totals = (Totals)(Listener)target;
                totals.getClass();
                Column column = source.column;
                // With no column no key can be built, so nothing is recorded.
                if (column != null) {
                    Timeline3 timeline = source.timeline;
                    String key = totals.keyBuilder.keyOf(timeline, column);
                    HashMap sums = totals.sums;
                    Long sumValue = (Long) sums.get(key);
                    HashMap counts = totals.counts;
                    Long countValue = (Long) counts.get(key);
                    // Missing keys start at zero: with sumIncrement 5, a first call stores 5 and a
                    // second stores 10.
                    sums.put(key, (sumValue == null ? 0L : sumValue.longValue()) + sumIncrement);
                    counts.put(key, (countValue != null ? countValue.longValue() : 0L) + ((long)countIncrement));
                }
                return;
        }
    }
}
