/*
 * Plain mutable holder of a RecyclerView with scroll position, offset, target position and a
 * pending-scroll flag; it has no behavior of its own.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewState {
    public boolean hasPendingScroll;
    public RecyclerView recyclerView;
    public int scrollOffset;
    public int scrollPosition;
    public int targetPosition;
}
