package unnamed;

/** A view that ToggleRunnable collapses (kind 0) or refreshes (other kinds). */
public interface ToggleTarget {
    void setExpanded(boolean expanded);

    void refresh();
}
