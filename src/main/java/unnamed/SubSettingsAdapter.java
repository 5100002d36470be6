/*
 * RecyclerView adapter for a track-selection submenu of a PlayerControlView. Row 0 is a header
 * whose meaning depends on the TrackListAdapter mode, and the rows after it show the items shifted
 * by one. Check marks are worked out from the player's track parameters and each group's selected
 * flags whenever a row binds. Clicks go to listeners that hold this adapter.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.media3.ui.PlayerControlView;
import androidx.recyclerview.widget.RecyclerView;

import com.mivotro.android.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SubSettingsAdapter extends AdapterNotifier {
   public final PlayerControlView controlView;
   /**
    * Track rows: positions 1 to size map to indices 0 to size minus 1.
    */
   public List items = new ArrayList();

   public SubSettingsAdapter(PlayerControlView controlView) {
      this.controlView = controlView;
   }

   @Override
   public final int getItemCount() {
      int count;
      // An empty list shows no rows, not even the header; otherwise there is one extra row, so 3
      // items give 4 rows.
      if (this.items.isEmpty()) {
         count = 0;
      } else {
         count = this.items.size() + 1;
      }

      return count;
   }

   @Override
   public final RecyclerViewHolder onCreateViewHolder(RecyclerView parent) {
      LayoutInflater inflater = LayoutInflater.from(this.controlView.getContext());
      return new SettingsItemHolder(inflater.inflate(R.layout.exo_styled_sub_settings_list_item, parent, false));
   }

   public void onBindViewHolder(SettingsItemHolder holder, int position) {
      PlaybackController player = this.controlView.S0;
      // Without a player nothing is bound, and the recycled row keeps its previous contents.
      if (player != null) {
         View itemView = holder.itemView;
         View checkView = holder.checkView;
         TextView textView = holder.textView;
         if (position == 0) {
            // The header row assumes this adapter is a TrackListAdapter.
            TrackListAdapter adapter = (TrackListAdapter)this;
            switch (adapter.mode) {
               case 0:
                  textView.setText(R.string.exo_track_selection_auto);
                  PlaybackController adapterPlayer = adapter.playerControlView.S0;
                  MediaPlayerImpl playerImpl = (MediaPlayerImpl)adapterPlayer;
                  boolean overridden = adapter.hasTrackOverrides(playerImpl.getTrackParameters());
                  // Visibility 4 is View.INVISIBLE and 0 is View.VISIBLE, so Auto is checked only
                  // when no override applies.
                  byte autoVisibility = 4;
                  if (!overridden) {
                     autoVisibility = 0;
                  }

                  checkView.setVisibility(autoVisibility);
                  itemView.setOnClickListener(new SwitchToggleListener(0, adapter));
                  break;
               default:
                  textView.setText(R.string.exo_track_selection_none);
                  int index = 0;

                  boolean anySelected;
                  // Scans for any item whose track is selected; None is checked only when no item
                  // is.
                  while(true) {
                     anySelected = false;
                     if (index >= adapter.items.size()) {
                        break;
                     }

                     TrackInfo candidate = (TrackInfo)adapter.items.get(index);
                     if (candidate.group.selected[candidate.trackIndex]) {
                        anySelected = true;
                        break;
                     }

                     ++index;
                  }

                  byte noneVisibility = 0;
                  if (anySelected) {
                     noneVisibility = 4;
                  }

                  checkView.setVisibility(noneVisibility);
                  itemView.setOnClickListener(new SwitchToggleListener(2, adapter));
                  break;
            }
         } else {
            TrackInfo track = (TrackInfo)this.items.get(position - 1);
            MediaTrackGroup trackGroup = track.group.trackGroup;
            boolean checked = false;
            // A track is checked only if its group has an override and the track is selected, so a
            // selection without an override stays unchecked.
            if (((MediaPlayerImpl)player).getTrackParameters().overrides.get(trackGroup) != null && track.group.selected[track.trackIndex]) {
               checked = true;
            }

            textView.setText(track.label);
            checkView.setVisibility(checked ^ true ? 4 : 0);
            itemView.setOnClickListener(new TrackClickListener((TrackListAdapter)this, player, trackGroup, track));
         }
      }
   }
}
