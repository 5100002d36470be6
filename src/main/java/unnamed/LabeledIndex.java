/*
 * Immutable pair of a text label and an integer index, with two bundle key strings built once at
 * class load.
 */
package unnamed;

import androidx.media3.common.util.Util;

public final class LabeledIndex implements Bundleable{
    public static final String FIELD_LABEL;

    static {
        int i = Util.SDK_INT;
        // Radix 36 turns 0 and 1 into the keys "0" and "1".
        FIELD_LABEL = Integer.toString(0, 36);
        FIELD_INDEX = Integer.toString(1, 36);
    }

    public static final String FIELD_INDEX;
    public final int index;
    public final String label;

    public LabeledIndex(String label, int index) {
        this.label = label;
        this.index = index;
    }
}
