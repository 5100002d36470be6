/*
 * Lists track options under a player control view as RecyclerView rows, with a leading row that is
 * not one of the items. bindSettingsRow reads state from the control view's player and casts the
 * adapter to TrackSelectionAdapter and each item to TrackInfo, so it relies on subclasses meeting
 * both. Row 0 offers an auto or a none choice depending on the adapter's variant; later rows show
 * individual tracks with a check mark when selected under an override.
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

public abstract class SettingsListAdapter extends ItemAdapterBase {
    public List items;
    public final PlayerControlView controlView;

    public SettingsListAdapter(PlayerControlView parentView) {
        this.items = new ArrayList();
        this.controlView = parentView;
    }

    // Position 0 is an extra row in front of the items, shown only when there are items.
    @Override
    public final int getItemCount() {
        // Three items give four rows; an empty list gives no rows at all, not a lone leading row.
        return this.items.isEmpty() ? 0 : 1 + this.items.size();
    }

    @Override
    public final ViewHolderBase onCreateViewHolder(RecyclerView parent) {
        // Passing parent with attachToRoot false takes layout parameters from the RecyclerView
        // while leaving attachment to it.
        return new OptionViewHolder(LayoutInflater.from(this.controlView.getContext()).inflate(R.layout.exo_styled_sub_settings_list_item, parent, false));
    }

    public void bindSettingsRow(OptionViewHolder holder, int position) {
        PlayerBase player = this.controlView.player;
        // Without a player the row is not bound and keeps whatever the holder last showed.
        if (player == null) {
            return;
        }
        View view = holder.itemView;
        View v = holder.checkView;
        TextView tv = holder.textView;
        if (position == 0) {
            TrackSelectionAdapter pickerAdapter = (TrackSelectionAdapter) this;
            switch (pickerAdapter.variant) {
                case 0:
                    tv.setText(R.string.exo_track_selection_auto);
                    PlayerImpl currentPlayer = (PlayerImpl) pickerAdapter.playerControlView.player;
                    currentPlayer.getClass();
                    // The check mark shows unless the adapter reports overrides in the parameters.
                    v.setVisibility((pickerAdapter.hasOverrides(currentPlayer.getTrackSelectionParameters()) ? View.INVISIBLE : View.VISIBLE));
                    view.setOnClickListener(new TrackRowClickListener(0, pickerAdapter));
                    break;
                default:
                    tv.setText(R.string.exo_track_selection_none);
                    // Any other variant: the none row is checked only when no listed track is
                    // selected.
                    boolean hasSelectionOverride = false;
                    for (int i = 0; i < pickerAdapter.items.size(); i++) {
                        TrackInfo track = (TrackInfo) pickerAdapter.items.get(i);
                        if (track.group.trackSelected[track.trackIndex]) {
                            hasSelectionOverride = true;
                            break;
                        }
                    }
                    v.setVisibility(hasSelectionOverride ? View.INVISIBLE : View.VISIBLE);
                    view.setOnClickListener(new TrackRowClickListener(2, pickerAdapter));
                    break;
            }
        } else {
            // Positions are shifted by one to skip the leading row.
            TrackInfo track = (TrackInfo) items.get(position - 1);
            MediaTrackGroup group = track.group.mediaTrackGroup;
            // Checked only when the parameters hold an override for this track's group and this
            // track is marked selected.
            boolean hasTrackOverride = ((PlayerImpl) player).getTrackSelectionParameters().overrides.get(group) != null && track.group.trackSelected[track.trackIndex];
            tv.setText(track.trackName);
            v.setVisibility(hasTrackOverride ? View.VISIBLE : View.INVISIBLE);
            view.setOnClickListener(new TrackClickListener((TrackSelectionAdapter) this, player, group, track));
        }
    }
}
