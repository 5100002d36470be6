/*
 * Sorts layout items into reading order by their bounds: top edge first, then left edge, reversed
 * for right-to-left, then bottom and right edges as tie-breakers.
 */
package unnamed;

import android.graphics.Rect;

import java.util.Comparator;

public final class RectPositionComparator implements Comparator<LayoutItem> {
    /**
     * Scratch rectangles refilled on every compare, so one instance must not be used from two
     * threads at once.
     */
    public final Rect rect1 = new Rect();
    public final Rect rect2 = new Rect();
    public final boolean rtl;
    public final LayoutConfig textView;

    public RectPositionComparator(boolean rtl, LayoutConfig textView) {
        this.rtl = rtl;
        this.textView = textView;
    }

    @Override
    public int compare(LayoutItem o1, LayoutItem o2) {
        LayoutConfig textView = this.textView;
        // Throws NullPointerException here when the config passed in was null.
        textView.getClass();
        o1.getBounds(this.rect1);
        o2.getBounds(this.rect2);
        int r;
        if (this.rect1.top < this.rect2.top) {
            r = -1;
        } else if (this.rect1.top > this.rect2.top) {
            r = 1;
        } else if (this.rect1.left < this.rect2.left) {
            // In right-to-left order, an item further left sorts later.
            r = this.rtl ? 1 : -1;
        } else if (this.rect1.left > this.rect2.left) {
            r = this.rtl ? -1 : 1;
        } else if (this.rect1.bottom < this.rect2.bottom) {
            r = -1;
        } else if (this.rect1.bottom > this.rect2.bottom) {
            r = 1;
        } else if (this.rect1.right < this.rect2.right) {
            r = this.rtl ? 1 : -1;
        } else if (this.rect1.right > this.rect2.right) {
            r = this.rtl ? -1 : 1;
        } else {
            r = 0;
        }

        return r;
    }
}
