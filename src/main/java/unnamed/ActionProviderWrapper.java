/*
 * Adapts a platform ActionProvider to the app's provider base by forwarding visibility and
 * action-view queries to the wrapped `provider`. Setting a listener also subscribes this wrapper
 * to the provider's visibility changes. Each change then flags the owning menu for a refresh.
 */
package unnamed;

import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.View;

public final class ActionProviderWrapper extends ActionProviderBase implements ActionProvider.VisibilityListener {
    public AppBarHolder listener;

    @Override
    public final void setListener(AppBarHolder listener) {
        this.listener = listener;
        // The wrapper registers itself rather than the given listener, so platform callbacks
        // arrive at onActionProviderVisibilityChanged and are translated there.
        provider.setVisibilityListener(this);
    }

    @Override
    public final boolean isVisible() {
        return provider.isVisible();
    }

    @Override
    public final View onCreateActionView(MenuItem menuItem) {
        return provider.onCreateActionView(menuItem);
    }

    @Override
    public final boolean overridesItemVisibility() {
        return provider.overridesItemVisibility();
    }

    @Override
    public final void onActionProviderVisibilityChanged(boolean isVisible) {
        AppBarHolder listener = this.listener;
        // With no listener set, no menu is attached and the change is ignored.
        if (listener != null) {
            MenuModel menu = ((MenuItemEntry) listener.target).menu;
            // The menu's visible-item list is flagged stale before the menu is told its items
            // changed.
            menu.visibleItemsStale = true;
            menu.onItemsChanged(true);
        }
    }

    public ActionProviderWrapper(WrappedMenuItem menuItem, ActionProvider actionProvider) {
        super(menuItem, actionProvider);
    }
}
