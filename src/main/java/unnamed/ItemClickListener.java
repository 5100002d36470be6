/*
 * Handles taps on a favorite control in a list row. It toggles the favorite flag for the item's
 * request code in AppPrefs, then updates the row to match the stored state. Types 0 to 2 run the
 * same code and tint the song holder's button. Other types update a FavoriteIconView and, under
 * the favorites filter, remove a row that was just unfavorited from the panel's search results.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * type selects the branch and fixes the runtime classes of target and viewHolder. Types 0 to 2
 * need a Context and a matching song holder; any other value needs a KeypadPanel and a
 * ScoreRowHolder. A mismatch throws ClassCastException.
 */
public final class ItemClickListener implements View.OnClickListener {
   /**
    * item.request.code is the key every branch toggles and looks up.
    */
   public final CacheEntryMetadata item;
   public final RecyclerView.ViewHolder viewHolder;
   public final Object target;
   public final int type;

   public ItemClickListener(Object target, CacheEntryMetadata item, RecyclerView.ViewHolder viewHolder, int type) {
      this.type = type;
      this.target = target;
      this.item = item;
      this.viewHolder = viewHolder;
   }

   @Override
   public final void onClick(View v) {
      switch (this.type) {
         case 0: {
            SongViewHolder viewHolder = (SongViewHolder) this.viewHolder;
            Context context0 = (Context) this.target;
            CacheEntryMetadata item = this.item;
            AppPrefs.toggleFavorite(context0, item.request.code);
            // The state is read back after the toggle, so the tint follows what was stored rather
            // than an assumed flip.
            boolean z = AppPrefs.isFavorite(context0, item.request.code);
            // One fixed color when favorited, another when not.
            viewHolder.favoriteButton.setImageTintList(ColorStateList.valueOf(z ?
                    Color.parseColor("#FF2D55") : Color.parseColor("#88FFFFFF")));
            break;
         }
         case 1: {
            SongViewHolder viewHolder1 = (SongViewHolder) this.viewHolder;
            Context context1 = (Context) this.target;
            CacheEntryMetadata item1 = this.item;
            AppPrefs.toggleFavorite(context1, item1.request.code);
            boolean z = AppPrefs.isFavorite(context1, item1.request.code);
            viewHolder1.favoriteButton.setImageTintList(ColorStateList.valueOf(z ?
                    Color.parseColor("#FF2D55") : Color.parseColor("#88FFFFFF")));
            break;
         }
         case 2: {
            SongViewHolder viewHolder2 = (SongViewHolder) this.viewHolder;
            Context context2 = (Context) this.target;
            CacheEntryMetadata item2 = this.item;
            AppPrefs.toggleFavorite(context2, item2.request.code);
            boolean z = AppPrefs.isFavorite(context2, item2.request.code);
            viewHolder2.favoriteButton.setImageTintList(ColorStateList.valueOf(z ?
                    Color.parseColor("#FF2D55") : Color.parseColor("#88FFFFFF")));
            break;
         }
         default: {
            var holder = (ScoreRowHolder)this.viewHolder;
            var panel = (KeypadPanel)this.target;
            Context context = panel.getContext().getApplicationContext();
            var item3 = this.item;
            AppPrefs.toggleFavorite(context, item3.request.code);
            // Reloads the panel's favorites set after the toggle so later checks on the panel see
            // the new state; membership in that set decides isFav.
            panel.uniqueSongIds = AppPrefs.getFavorites(context);
            boolean isFav = panel.uniqueSongIds.contains(item3.request.code);
            FavoriteIconView icon = holder.favoriteView;
            // Icon state 16 means favorite and 15 means not; invalidate runs only when the state
            // actually changes.
            int state = isFav ?
                    16 : 15;
            if (icon.iconState != state) {
               icon.iconState = state;
               icon.invalidate();
            }
            // Removal applies only when the item was unfavorited while the favorites filter is
            // shown and the list view exists.
            if (!isFav && panel.currentFilter == FilterMode.FAV && panel.searchList != null) {
               int idx = panel.searchResults.indexOf(item3);
               // indexOf returns -1 when the item is not in the results, and then nothing changes.
               if (idx >= 0) {
                  int[] pos = KeypadPanel.saveFocusPosition(panel.searchList);
                  // A copy is edited and assigned back instead of removing from the current list
                  // in place. notifyItemRemoved then reports just that one position to the
                  // adapter.
                  ArrayList<CacheEntryMetadata> list = new ArrayList<>(panel.searchResults);
                  list.remove(idx);
                  panel.searchResults = list;
                  panel.searchAdapter.notifyItemRemoved(idx);
                  // When the last favorite is removed, the empty-state text is set and made
                  // visible.
                  if (list.isEmpty() && panel.emptyResultsText != null) {
                     panel.emptyResultsText.setText("No favorites yet");
                     panel.emptyResultsText.setVisibility(0);
                  }
                  // The saved focus position, if any, is restored by a runnable posted to the
                  // list, so it runs after the current click handling.
                  if (pos != null) {
                     panel.searchList.post(new QueueScrollRunnable(panel, pos, 1));
                  }
               }
            }
         }
      }
   }
}
