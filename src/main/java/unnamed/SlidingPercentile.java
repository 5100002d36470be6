/*
 * Keeps weighted values whose total weight is capped at maxWeight and reports their weighted
 * median. addSample sorts the list into one ordering, appends the new sample and trims weight from
 * the front of the list. percentile sorts by the other ordering and walks the cumulative weight up
 * to half the total. sortMode records which ordering is current, so a sort runs only when calls
 * switch between the two.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;

public final class SlidingPercentile {
    public static final SongComparator INDEX_COMPARATOR;
    public static final SongComparator VALUE_COMPARATOR;
    public final int maxWeight;
    public int nextIndex;
    /**
     * Up to five removed samples are kept here and reused by addSample instead of allocating new
     * ones.
     */
    public final Sample[] recycledPool;
    public int recycledCount;
    public final ArrayList samples;
    public int sortMode;
    public int totalWeight;

    static {
        INDEX_COMPARATOR = new SongComparator(16);
        VALUE_COMPARATOR = new SongComparator(17);
    }

    public SlidingPercentile(int maxWeight) {
        this.maxWeight = maxWeight;
        this.recycledPool = new Sample[5];
        this.samples = new ArrayList();
        this.sortMode = -1;
    }

    public final void addSample(int weight, float value) {
        if(sortMode != 1) {
            Collections.sort(samples, INDEX_COMPARATOR);
            sortMode = 1;
        }int newPos;
        if(recycledCount > 0) {
            Sample recycled = recycledPool[--recycledCount];
            newPos = nextIndex++;
            recycled.index = newPos;
            recycled.weight = weight;
            recycled.value = value;
            samples.add(recycled);
        } else {
            Sample created = new Sample();
            newPos = nextIndex++;
            created.index = newPos;
            created.weight = weight;
            created.value = value;
            samples.add(created);
        }totalWeight += weight;
        // Trim the oldest samples until the total weight fits again.
        while(true) {
            int total = totalWeight;
            int max = this.maxWeight;
            if(total <= max) {
                return;
            }
            // Example: maxWeight 10 holding weights 4 and 4, adding 4 gives 12; the excess 2 is
            // less than the front sample's 4, so its weight drops to 2 and the total to 10.
            int excess = total - max;
            Sample oldest = (Sample) samples.get(0);
            if(oldest.weight <= excess) {
                totalWeight -= oldest.weight;
                samples.remove(0);
                if(recycledCount < 5) {
                    Sample[] pool = this.recycledPool;
                    int slot = this.recycledCount;
                    this.recycledCount = slot + 1;
                    pool[slot] = oldest;
                }
            } else {
                oldest.weight -= excess;
                totalWeight -= excess;
            }
        }
    }

    public final float percentile() {
        if(sortMode != 0) {
            Collections.sort(samples, VALUE_COMPARATOR);
            sortMode = 0;
        }float f = totalWeight * 0.5f;
        // Returns the first value whose cumulative weight reaches half the total; an empty list
        // gives NaN.
        int cumulative = 0;
        for(int index = 0; index < samples.size(); index++) {
            Sample sample = (Sample) samples.get(index);
            cumulative += sample.weight;
            if(cumulative >= f) {
                return sample.value;
            }
        }
        return samples.isEmpty() ? Float.NaN : ((Sample) samples.get(samples.size() - 1)).value;
    }
}
