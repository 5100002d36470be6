package unnamed;

import android.view.MenuItem;

/** Maps a framework menu item to the item handed to click listeners. */
public interface MenuItemMapper {
    MenuItem wrapItem(MenuItem item);
}
