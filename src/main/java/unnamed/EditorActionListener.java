/*
 * Handles every IME action the same way, whatever actionId or key event arrives, and reports it
 * consumed so the field does no default action of its own.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.mivotro.android.FavoriteSongsActivity;

/**
 * IME action of the favourites code field: closes the soft keyboard and applies the filters.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final FavoriteSongsActivity activity;
    public final int kind;

    public EditorActionListener(FavoriteSongsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the field's own window token; with no input manager the filters still run.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        activity.applyFilters();
        // true marks the action as handled.
        return true;
    }
}
