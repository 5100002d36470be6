/*
 * Immutable key pairing an index with a selected flag. equals demands the exact same class and
 * equal fields. hashCode is 31 times the index plus 1 when selected, so (2, true) hashes to 63 and
 * (2, false) to 62.
 */
package unnamed;

public final class ItemKey {
    public final int index;
    public final boolean selected;

    public ItemKey(int index, boolean selected) {
        this.index = index;
        this.selected = selected;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ItemKey.class != o.getClass()) return false;
        ItemKey itemKey = (ItemKey) o;
        return index == itemKey.index && selected == itemKey.selected;
    }

    @Override
    public final int hashCode() {
        return 31 * index + (selected ? 1 : 0);
    }
}
