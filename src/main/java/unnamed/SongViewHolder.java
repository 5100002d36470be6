package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of one song row of the list screens; ClickContext assigns the fields when it creates the
 * holder.
 */
public final class SongViewHolder extends RecyclerView.ViewHolder {
    public TextView codeText;
    public TextView titleText;
    public TextView singerText;
    public TextView variantText;
    public ImageView favoriteButton;

    public SongViewHolder(View itemView) {
        super(itemView);
    }
}
