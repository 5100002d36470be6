package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts focus back on KeypadPanel's result list after a row left it (kind 1): the row now at the
 * saved position, or the last row, takes focus at the saved offset.
 */
public final class QueueScrollRunnable implements Runnable {
    public final KeypadPanel panel;
    /** Adapter position and top offset from KeypadPanel.saveFocusPosition. */
    public final int[] position;
    public final int kind;

    public QueueScrollRunnable(KeypadPanel panel, int[] position, int kind) {
        this.panel = panel;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public final void run() {
        RecyclerView list = panel.searchList;
        int count = panel.searchResults.size();
        if (list == null || count == 0) {
            return;
        }
        int target = Math.min(position[0], count - 1);
        RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(target, position[1]);
        } else {
            list.scrollToPosition(target);
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(target);
        if (holder != null) {
            holder.itemView.requestFocus();
        }
    }
}
