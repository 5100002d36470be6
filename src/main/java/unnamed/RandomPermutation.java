/*
 * Holds an ordering of indices together with its inverse and a Random source. withRandomInsertions
 * builds a longer ordering by inserting the new values 0..i−1, in shuffled order, at random
 * positions, and shifts every existing non-negative value up by i. The new instance gets its own
 * Random, seeded from this one.
 */
package unnamed;

import java.util.Arrays;
import java.util.Random;

public final class RandomPermutation {
    public final int[] inverse;
    public final int[] permutation;
    public final Random random;

    public RandomPermutation() {
        this(new Random());
    }

    public final RandomPermutation withRandomInsertions(int i) {
        // Insertion points are drawn with replacement and then sorted, so several can fall at the
        // same source position. insertedValues becomes a random order of 0..i−1 through an
        // inside-out shuffle.
        int[] insertionPoints = new int[i];
        int[] insertedValues = new int[i];
        // Picks random insertion points and shuffles the inserted values.
        for (int i2 = 0; i2 < i; i2++) {
            int[] current = this.permutation;
            Random random = this.random;
            insertionPoints[i2] = random.nextInt(current.length + 1);
            int swapIndex = random.nextInt(i2 + 1);
            insertedValues[i2] = insertedValues[swapIndex];
            insertedValues[swapIndex] = i2;
        }
        Arrays.sort(insertionPoints);
        int[] result = new int[this.permutation.length + i];
        int insertedCount = 0;
        int sourceIndex = 0;
        for (int index = 0; index < this.permutation.length + i; index++) {
            // At each output slot, an insertion is placed while the source index equals the next
            // sorted insertion point; otherwise the next source value is copied.
            if (insertedCount >= i || sourceIndex != insertionPoints[insertedCount]) {
                int nextSource = sourceIndex + 1;
                int value = this.permutation[sourceIndex];
                result[index] = value;
                if (value >= 0) {
                    // Shifting the old values by i keeps them distinct from the new ones. For
                    // example, [1,0] with i=1, insertion point 1 and inserted value 0 gives
                    // [2,0,1].
                    result[index] = value + i;
                }
                sourceIndex = nextSource;
            } else {
                result[index] = insertedValues[insertedCount];
                insertedCount++;
            }
        }
        return new RandomPermutation(result, new Random(this.random.nextLong()));
    }

    public RandomPermutation(Random random) {
        this(new int[0], random);
    }

    public RandomPermutation(int[] order, Random random) {
        this.permutation = order;
        this.random = random;
        this.inverse = new int[order.length];
        // inverse[v] is the position of v, which requires order to hold each of 0..length−1
        // exactly once. Otherwise an index goes out of range or entries are overwritten.
        for (int i = 0; i < order.length; i++) {
            this.inverse[order[i]] = i;
        }
    }
}
