package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of one ranking row; RankingAdapter assigns the fields when it creates the holder.
 */
public final class RankingViewHolder extends RecyclerView.ViewHolder {
    public ImageView rankIcon;
    public ImageView rankIconShadow;
    public TextView rankNumber;
    public TextView songTitle;
    public TextView playerName;
    public TextView score;

    public RankingViewHolder(View itemView) {
        super(itemView);
    }
}
