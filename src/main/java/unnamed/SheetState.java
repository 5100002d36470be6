/*
 * Holder for a sheet's content view, original parent, start and end offsets, and attached and
 * pending-layout flags, with no logic.
 */
package unnamed;

import android.view.ViewGroup;

public final class SheetState {
    public ViewGroup contentView;
    public int startOffset;
    public int endOffset;
    public boolean isAttached;
    public boolean hasPendingLayout;
    public ViewGroup originalParent;

    public SheetState() {
    }

}
