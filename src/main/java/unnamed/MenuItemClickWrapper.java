/*
 * Adapts menu click callbacks. Each clicked item is passed through the mapper, and the mapped
 * item, not the original, reaches the delegate listener, whose result is returned unchanged.
 */
package unnamed;

import android.view.MenuItem;

public final class MenuItemClickWrapper implements MenuItem.OnMenuItemClickListener {
    public final MenuItemMapper mapper;
    public final MenuItem.OnMenuItemClickListener listener;
    
    public MenuItemClickWrapper(MenuItemMapper mapper, MenuItem.OnMenuItemClickListener listener){
        this.mapper = mapper;
        this.listener = listener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item){
        item = mapper.wrapItem(item);
        return listener.onMenuItemClick(item);
    }
}
