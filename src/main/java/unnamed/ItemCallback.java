/*
 * Callback interface for click and check events on a MenuBuilder.
 */
package unnamed;

public interface ItemCallback {
    boolean onItemClicked(MenuBuilder menu);
    void onItemChecked(MenuBuilder menu, boolean presume_dark_color);
}
