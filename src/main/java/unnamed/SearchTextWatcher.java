package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.mivotro.android.FavoriteSongsActivity;

/**
 * Re-filters the favourites after each change of the code field (kind 0) or the search field
 * (kind 1); applyFilters reads both fields itself.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final FavoriteSongsActivity activity;
    public final int kind;

    public SearchTextWatcher(FavoriteSongsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        activity.applyFilters();
    }
}
