/*
 * Holds a row's icon, title and subtitle views and a description string; the constructor only
 * binds the row view.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    public String contentDescription;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

}
