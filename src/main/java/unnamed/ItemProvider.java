package unnamed;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Supplies a MenuModel on request.
 */
public interface ItemProvider {
    MenuBuilder getMenuModel();
}
