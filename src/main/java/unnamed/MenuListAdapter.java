/*
 * Lists the items of a kt0 menu while leaving out one entry: the item held in menu.v, found by
 * identity in menu.j. The list is read from menu.j after menu.i() when includeHidden is set, and
 * from menu.l() otherwise. updateSelectedIndex runs at construction and before each
 * notifyDataSetChanged; getCount then drops one item, and getItem shifts positions past that
 * index. getView inflates itemLayout, adds a group divider where groupId changes while menu.m() is
 * true, and binds the item.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;

import java.util.ArrayList;

public final class MenuListAdapter extends BaseAdapter {
    public final boolean includeHidden;
    public final LayoutInflater inflater;
    public final kt0 menu;
    public final int itemLayout;
    public int selectedIndex = -1;
    public boolean forceShowIcon;

    public MenuListAdapter(kt0 menu, LayoutInflater inflater, boolean includeHidden, int itemLayout) {
        this.includeHidden = includeHidden;
        this.inflater = inflater;
        this.menu = menu;
        this.itemLayout = itemLayout;
        updateSelectedIndex();
    }

    /**
     * The index is always looked up in menu.j, whatever includeHidden says; it is -1 when menu.v
     * is null or not present.
     */
    public final void updateSelectedIndex() {
        MenuItem2 expandedItem = menu.v;
        if (expandedItem != null) {
            menu.i();
            ArrayList<MenuItem2> items2 = menu.j;
            int count = items2.size();
            for (int i = 0; i < count; i++) {
                if (items2.get(i) == expandedItem) {
                    selectedIndex = i;
                    return;
                }
            }
        }
        selectedIndex = -1;
    }

    @Override
    public final int getCount() {
        ArrayList<MenuItem2> items;
        if (includeHidden) {
            menu.i();
            items = menu.j;
        } else {
            items = menu.l();
        }
        if (selectedIndex < 0) {
            return items.size();
        } else {
            return items.size() - 1;
        }
    }

    @Override
    public final MenuItem2 getItem(int position) {
        ArrayList<MenuItem2> items;
        if (includeHidden) {
            menu.i();
            items = menu.j;
        } else {
            items = menu.l();
        }
        // This skips the left-out entry: with selectedIndex 2, positions 0 and 1 map directly and
        // position 2 reads item 3.
        if (selectedIndex >= 0 && position >= selectedIndex) {
            position++;
        }
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, parent, false);
        }

        int currentGroupId = getItem(position).groupId;
        // Row 0 is compared with itself, so no divider shows above the first row.
        int previousGroupId = position - 1 >= 0 ? getItem(position - 1).groupId : currentGroupId;
        // The inflated view must be both a ListMenuItemView and a MenuItemView, or these casts
        // throw.
        ListMenuItemView itemView = (ListMenuItemView) convertView;
        itemView.setGroupDividerEnabled(menu.m() && currentGroupId != previousGroupId);
        MenuItemView cb = (MenuItemView) convertView;
        if (forceShowIcon) {
            itemView.setForceShowIcon(true);
        }
        cb.initialize(getItem(position));

        return convertView;
    }

    @Override
    public final void notifyDataSetChanged() {
        updateSelectedIndex();
        // The index is refreshed first so that observers read counts matching the current menu.v.
        super.notifyDataSetChanged();
    }
}
