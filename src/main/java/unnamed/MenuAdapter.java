/*
 * Lists the visible items of the presenter's menu while hiding its checked item. findSelectedIndex
 * caches that item's position among the visible items, or -1, and getCount and getItem use it to
 * drop one row and step past that slot. The cache is recomputed only in the constructor and in
 * notifyDataSetChanged, so menu changes must be followed by that call.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivotro.android.R;

import java.util.ArrayList;

public final class MenuAdapter extends BaseAdapter
{
   public int checkedIndex = -1;
   public final MenuListPresenter owner;
   
   public MenuAdapter( MenuListPresenter presenter )
   {
      super();
      owner = presenter;
      findSelectedIndex();
   }
   
   public final void findSelectedIndex()
   {
      Item menu = owner.menu;
      MenuItemImpl target = menu.checkedItem;
      
      if( target != null )
      {
         // Refreshing first makes the index match the list that getCount and getItem read.
         menu.refresh();
         ArrayList<MenuItemImpl> items = menu.visibleItems;
         int count = items.size();
         
         for( int i = 0; i < count; i++ )
         {
            MenuItemImpl item = items.get( i );
            // Compared by reference, so an equal but distinct item is not matched.
            if( item == target )
            {
               checkedIndex = i;
               return;
            }
         }
      }    
      
      checkedIndex = -1;
   }
   
   @Override
   public final MenuItemImpl getItem( int position )
   {
      int index;
      
      MenuListPresenter presenter = owner;
      Item menu = presenter.menu;
      menu.refresh();
      ArrayList<MenuItemImpl> visibleItems = menu.visibleItems;
      // Example: visible items A, B, C with B checked give index 1; the count is 2, position 0
      // yields A and position 1 is bumped to 2, yielding C.
      index = checkedIndex;
      // The checked item is left out of the list.
      if( index >=0 && position >= index ){
         position++;
      }
      
      return visibleItems.get( position );
   }
   
   @Override
   public final int getCount()
   {
      int count;
      int offset;
      
      MenuListPresenter presenter = owner;
      Item menu = presenter.menu;
      menu.refresh();
      count = menu.visibleItems.size();
      
      offset = checkedIndex < 0 ? 0 : 1;
      
      return count - offset;
   }
   
   @Override
   public final long getItemId( int id ){
      return (long)id;
   }
   
   @Override
   public final View getView( int position, View convertView, ViewGroup parent )
   {
      MenuItemView mv = (MenuItemView)convertView;

      if( convertView == null )
      {
         mv = (MenuItemView)owner.inflater.inflate(
                 R.layout.abc_list_menu_item_layout, parent, false
                 );
      }

      mv.bindItem( this.getItem(position) );
      return (View)mv;
   }
   
   @Override
   public final void notifyDataSetChanged()
   {
      findSelectedIndex();
      super.notifyDataSetChanged();
   }
}
