package unnamed;

/**
 * An item paired with its index.
 */
public final class ItemWithIndex {
    public final TrackGroupInfo item;
    public final int index;

    /**
     * Both values are stored as given; the index is not checked.
     */
    public ItemWithIndex(TrackGroupInfo item, int index) {
        this.item = item;
        this.index = index;
    }
}
