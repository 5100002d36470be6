/*
 * Contract for a menu presenter: set up with a context and a menu, then told of submenus, closing,
 * item changes and action view expansion.
 */
package unnamed;

import android.content.Context;

public interface MenuPresenter {

  void initForMenu(Context context, Item menu);

  void setCallback(ItemCheckListener cb);

  boolean onSubMenuSelected(SubMenuBuilder subMenu);

  void onCloseMenu(Item menu, boolean allMenusAreClosing);

  void onItemsChanged();

  boolean collapseItemActionView(MenuItemImpl item);

  boolean expandItemActionView(MenuItemImpl item);

  boolean isMenuOpen();
}
