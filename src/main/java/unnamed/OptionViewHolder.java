/*
 * Caches a list row's text and check views, found once by the exo_text and exo_check ids.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.media3.common.util.Util;
import androidx.recyclerview.widget.RecyclerView;

import com.mivotro.android.R;

public final class OptionViewHolder extends RecyclerView.ViewHolder
{
    public final TextView textView;
    public final View checkView;

    public OptionViewHolder(View view)
    {
        super(view);
        // Only devices below API 26 get this call. Newer ones keep the view's own focusability.
        if (Util.SDK_INT < 26)
            view.setFocusable(true);
        this.textView = (TextView) view.findViewById(R.id.exo_text);
        this.checkView = view.findViewById(R.id.exo_check);
    }
}
