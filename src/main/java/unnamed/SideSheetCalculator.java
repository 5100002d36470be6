/*
 * Reads width and offset from a SideSheetBehavior held as Object; only the one-argument Object
 * constructor can store one, so the reads need it.
 */
package unnamed;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetCalculator {
    public Object sheet;

    public SideSheetCalculator(Object object) {
        this.sheet = object;
    }

    /**
     * Worked: m 300, l 40 and n 20 give 240; a negative result becomes 0.
     */
    public final int getOffset() {
        return Math.max(0, getWidth() - ((SideSheetBehavior) this.sheet).l - ((SideSheetBehavior) this.sheet).n);
    }

    public final int getWidth() {
        return ((SideSheetBehavior) this.sheet).m;
    }

    public SideSheetCalculator() {
        this.sheet = new ThreadLocal<>();
    }

    public SideSheetCalculator(int i) {
    }
}
