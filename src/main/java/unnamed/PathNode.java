/*
 * Stores TreeKeyer values in a trie whose child maps are keyed by tk.keyAt(position).
 */
package unnamed;

import android.util.SparseArray;

public final class PathNode {
    public final SparseArray<PathNode> children;
    public TreeKeyer value;
    public PathNode(int i) {
        this.children = new SparseArray<>(i);
    }
    public final void insert(TreeKeyer tk, int place, int count) {
        PathNode child;
        int place0 = tk.keyAt(place);
        SparseArray<PathNode> childen0 = this.children;
        if(childen0 == null) child = null;
        else child = childen0.get(place0);
        if(child == null) {
            child = new PathNode(1);
            this.children.put(tk.keyAt(place), child);
        }
        // Descends through keys place..count, creating missing nodes, and sets or replaces the
        // value on the node for key count; for example, insert(tk, 0, 2) stores tk three levels
        // down.
        if(count > place) child.insert(tk, place + 1, count);
        else child.value = tk;
    }
}
