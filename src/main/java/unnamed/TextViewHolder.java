package unnamed;

import android.widget.TextView;

/**
 * Keeps the item view typed as TextView so binders need no cast.
 */
public final class TextViewHolder extends RecyclerViewHolder {
    public final TextView textView;

    public TextViewHolder(TextView view) {
        super(view);
        this.textView = view;
    }
}
