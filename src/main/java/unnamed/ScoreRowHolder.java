package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A song row of KeypadPanel's result list; favoriteView is its favourite star. */
public final class ScoreRowHolder extends RecyclerView.ViewHolder {
    public FavoriteIconView favoriteView;

    public ScoreRowHolder(View itemView) {
        super(itemView);
    }
}
