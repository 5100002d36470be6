/*
 * Relays menu events to the callback stored on the toolbar: item selections return false when no
 * callback is set, and mode changes reach the callback after a check of the overflow menu.
 */
package unnamed;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ToolbarMenuCallback implements MenuPresenter, MenuCallback {
  public final Toolbar toolbar;

  public ToolbarMenuCallback(Toolbar toolbar) {
    this.toolbar = toolbar;
  }

  @Override
  public final boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
    MenuCallback menuCallback = this.toolbar.C0;
    return menuCallback != null && menuCallback.onMenuItemSelected(menuBuilder, menuItem);
  }

  @Override
  public final void onMenuModeChange(MenuBuilder menuBuilder) {
    Toolbar toolbar = this.toolbar;
    OverflowMenu actionMenuView = toolbar.L.h0;
    // When no overflow menu is showing, any entry in the listener list throws, so the call only
    // proceeds if that list is empty.
    if (actionMenuView == null || !actionMenuView.isOverflowMenuShowing()) {
      Iterator iterator = ((CopyOnWriteArrayList) toolbar.u0.N).iterator();
      if (iterator.hasNext()) {
        ConversionUtils.throwIfNotNull(iterator.next());
        throw null;
      }
    }
    MenuCallback menuCallback = toolbar.C0;
    if (menuCallback != null) {
      menuCallback.onMenuModeChange(menuBuilder);
    }
  }
}
