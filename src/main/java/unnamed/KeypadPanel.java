package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Set;

/**
 * Song search panel of the player screen's other version: its result list, filter and favourites.
 * Only what the favourite star of a result row (ItemClickListener) and the long press that clears
 * the search (DiagnosticLongClickListener 0/1) use is here.
 */
public final class KeypadPanel extends FrameLayout {
    /** Codes of the favourite songs, as last read from AppPrefs. */
    public Set<Integer> uniqueSongIds;
    public FilterMode currentFilter;
    public RecyclerView searchList;
    /** The rows searchAdapter shows in searchList. */
    public ArrayList<CacheEntryMetadata> searchResults = new ArrayList<>();
    public RecyclerView.Adapter searchAdapter;
    public TextView emptyResultsText;

    public KeypadPanel(Context context) {
        super(context);
    }

    /**
     * Adapter position and top offset of the result row that holds focus, or null when no row
     * does.
     */
    public static int[] saveFocusPosition(RecyclerView list) {
        View focused = list.getFocusedChild();
        if (focused == null) {
            return null;
        }
        int position = list.getChildAdapterPosition(focused);
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        return new int[]{position, focused.getTop()};
    }

    /** Empties the result list and hides the empty-results text. */
    public final void clearSearch() {
        searchResults = new ArrayList<>();
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
        if (emptyResultsText != null) {
            emptyResultsText.setVisibility(View.GONE);
        }
    }
}
