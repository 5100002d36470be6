package unnamed;

/**
 * Reads and sets the checked state of one item.
 */
public interface ItemCheckListener {
    boolean isChecked(Item item);
    void setChecked(Item item, boolean checked);
}
