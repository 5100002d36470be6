/*
 * Maps tick positions to seconds from a list of tempo changes. It stores the elapsed seconds at
 * each change, so a lookup only adds the span since the nearest earlier change. With fixedRate
 * set, ticks are just scaled by fixedFactor.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Converts tick positions using a list of {tick, tempo} changes. A default entry at tick 0 comes
 * first; a later entry at the same tick replaces the previous one.
 */
public final class TempoMap {
    public final long[] ticks;
    public final long[] tempos;
    public final double[] seconds;
    public final int resolution;
    public final boolean fixedRate;
    public final double fixedFactor;

    public TempoMap(ArrayList<long[]> entries, int resolution, boolean fixedRate, double fixedFactor) {
        this.resolution = resolution;
        this.fixedRate = fixedRate;
        this.fixedFactor = fixedFactor;
        ArrayList<long[]> cleaned = new ArrayList<long[]>();
        cleaned.add(new long[]{0L, 0x7A120L});
        for (long[] entry : entries) {
            // Only the last kept entry is compared, so duplicate ticks collapse only when
            // adjacent, and lookups assume ascending ticks.
            if (cleaned.get(cleaned.size() - 1)[0] == entry[0]) {
                cleaned.set(cleaned.size() - 1, entry);
                continue;
            }
            cleaned.add(entry);
        }
        this.ticks = new long[cleaned.size()];
        this.tempos = new long[cleaned.size()];
        this.seconds = new double[cleaned.size()];
        for (int i = 0; i < cleaned.size(); ++i) {
            this.ticks[i] = cleaned.get(i)[0];
            this.tempos[i] = cleaned.get(i)[1];
            if (i > 0) {
                // With resolution 100 and entries {0,200000},{50,100000}, the first entry replaces
                // the default, and seconds[1] = 50*200000/100000 = 100.0.
                this.seconds[i] = this.seconds[i - 1] + (double)((this.ticks[i] - this.ticks[i - 1]) * this.tempos[i - 1]) / ((double)resolution * 1000.0);
            }
        }
    }

    public final double toSeconds(long tick) {
        if (this.fixedRate) {
            return (double)tick * this.fixedFactor;
        }
        int i = this.ticks.length - 1;
        // Finds the last change at or before tick, falling to index 0 otherwise; in the example
        // above, tick 70 gives 100 + 20*100000/100000 = 120.0.
        while (i > 0 && this.ticks[i] > tick) {
            --i;
        }
        return this.seconds[i] + (double)((tick - this.ticks[i]) * this.tempos[i]) / ((double)this.resolution * 1000.0);
    }
}
