/*
 * Runnable that acts on a Toolbar by index: index 0 calls its o method, and any other index
 * collapses the action view of the item the presenter holds as expanded.
 */
package unnamed;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarTask implements Runnable {
    public final int index;
    public final Toolbar toolbar;

    public ToolbarTask(Toolbar toolbar, int index) {
        this.index = index;
        this.toolbar = toolbar;
    }

    @Override
    public final void run() {
        switch (this.index) {
            case 0:
                this.toolbar.o();
                break;
            default:
                MenuItemImpl menuItemImpl;
                ExpandedItemPresenter presenter = this.toolbar.A0;
                // With no presenter, or no expanded item, run returns without doing anything.
                if (presenter == null) {
                    menuItemImpl = null;
                } else {
                    menuItemImpl = presenter.expandedItem;
                }
                if (menuItemImpl == null) {
                    break;
                } else {
                    menuItemImpl.collapseActionView();
                    break;
                }
        }
    }
}
