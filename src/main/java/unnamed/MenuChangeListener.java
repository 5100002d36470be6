/*
 * Declares one callback, onMenuChanged, which receives a kt0 menu.
 */
package unnamed;

public interface MenuChangeListener {
    void onMenuChanged(kt0 menu);
}
