/*
 * RecyclerView adapter that shows a ranked list of RankingEntry rows. onCreateViewHolder inflates
 * one row layout and looks up its views once, storing them on the holder; onBindViewHolder then
 * fills them. The rank is the list position plus one. Ranks 1 to 3 get gold, silver and bronze
 * backgrounds with a tinted medal icon, and ranks 4 to 10 get a wood background. Later ranks get a
 * blue background and show an English ordinal number in place of the icon.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivotro.android.R;

import java.util.ArrayList;
import java.util.List;

public final class RankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is stored by reference, not copied. Changes to the caller's list appear only after
     * the adapter is notified.
     */
    public final List<RankingEntry> items;

    public RankingAdapter(ArrayList<RankingEntry> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ranking, parent, false);
        RankingViewHolder holder = new RankingViewHolder(view);
        holder.rankIcon = view.findViewById(R.id.img_rank_icon);
        holder.rankIconShadow = view.findViewById(R.id.img_rank_icon_shadow);
        holder.rankNumber = view.findViewById(R.id.txt_rank_number);
        holder.songTitle = view.findViewById(R.id.txt_song_title);
        holder.playerName = view.findViewById(R.id.txt_player_name);
        holder.score = view.findViewById(R.id.txt_score);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int rawPos) {
        RankingViewHolder rvh = (RankingViewHolder) holder;
        RankingEntry entry = items.get(rawPos);
        // Converts the zero-based adapter position into a one-based rank, so index 0 is rank 1.
        int position = rawPos + 1;

        String song = entry.songNumber;
        // A missing or blank song number shows the title alone. Otherwise number 42 and title X
        // show as "42 • X".
        if (song == null || song.trim().isEmpty()) {
            song = entry.songTitle;
        } else {
            song = entry.songNumber + " • " + entry.songTitle;
        }
        rvh.songTitle.setText(song);

        String player = entry.playerName;
        String group = entry.group;
        // A blank player name falls back to the group, or to empty text if the group is null. A
        // non-blank group is appended after a bullet to a non-blank player name.
        if (player == null || player.trim().isEmpty()) {
            player = group != null ? group : "";
        } else {
            if (group != null && !group.trim().isEmpty()) {
                player += " • " + group;
            }
        }
        rvh.playerName.setText(player);

        rvh.score.setText(String.valueOf(entry.score));

        // Every branch sets the background and the visibility of the icon and number explicitly,
        // because a recycled holder still carries the previous row's state.
        if (position == 1) {
            rvh.itemView.setBackgroundResource(R.drawable.bg_item_ranking_gold);
            setMedalTint(rvh, Color.parseColor("#FFD700"));
        } else if (position == 2) {
            rvh.itemView.setBackgroundResource(R.drawable.bg_item_ranking_silver);
            setMedalTint(rvh, Color.parseColor("#C0C0C0"));
        } else if (position == 3) {
            rvh.itemView.setBackgroundResource(R.drawable.bg_item_ranking_bronze);
            setMedalTint(rvh, Color.parseColor("#CD7F32"));
        } else if (position <= 10) {
            rvh.itemView.setBackgroundResource(R.drawable.bg_item_ranking_wood);
            setMedalTint(rvh, Color.parseColor("#A0522D"));
        } else {
            rvh.itemView.setBackgroundResource(R.drawable.bg_item_ranking_blue);
            rvh.rankIcon.setVisibility(View.GONE);
            rvh.rankIconShadow.setVisibility(View.GONE);
            rvh.rankNumber.setVisibility(View.VISIBLE);

            // Teens ending in 11 to 13 always take "th"; otherwise the last digit picks "st", "nd"
            // or "rd". For example 11 gives 11th, 21 gives 21st, 112 gives 112th and 23 gives
            // 23rd.
            int mod100 = position % 100;
            int mod10 = position % 10;
            String suffix = "th";
            if (mod100 < 11 || mod100 > 13) {
                if (mod10 == 1) {
                    suffix = "st";
                } else if (mod10 == 2) {
                    suffix = "nd";
                } else if (mod10 == 3) {
                    suffix = "rd";
                }
            }
            rvh.rankNumber.setText(position + suffix);
        }
    }

    /**
     * Shows the medal icon and its shadow and hides the number text. Only the icon is tinted; the
     * shadow is left as it is.
     */
    public static void setMedalTint(RankingViewHolder rvh, int color) {
        rvh.rankIcon.setVisibility(View.VISIBLE);
        rvh.rankIconShadow.setVisibility(View.VISIBLE);
        rvh.rankNumber.setVisibility(View.GONE);
        rvh.rankIcon.setImageTintList(ColorStateList.valueOf(color));
    }
}
