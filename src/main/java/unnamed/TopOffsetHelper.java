/*
 * Moves a view so its top sits topOffset pixels below the recorded layoutTop and its left is back
 * at layoutLeft, shifting by the difference from its current position; setTopOffset reapplies only
 * when the value changes and reports whether it did.
 */
package unnamed;

import android.view.View;

import java.util.WeakHashMap;

public final class TopOffsetHelper {
    public int topOffset;
    public final View view;
    public int layoutTop;
    public int layoutLeft;

    public TopOffsetHelper(View view) {
        this.view = view;
    }

    public final void applyOffsets() {
        int i = this.topOffset;
        View view = this.view;
        // With layoutTop 100, current top 110 and topOffset 20, the view shifts by 10, leaving the
        // top at 120.
        int top = i - (view.getTop() - this.layoutTop);
        WeakHashMap weakHashMap = ViewCompatTags.tags;
        view.offsetTopAndBottom(top);
        view.offsetLeftAndRight(0 - (view.getLeft() - this.layoutLeft));
    }

    public final boolean setTopOffset(int i) {
        if (this.topOffset != i) {
            this.topOffset = i;
            applyOffsets();
            return true;
        }
        return false;
    }
}
