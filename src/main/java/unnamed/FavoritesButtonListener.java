/*
 * Handles the favourites screen's buttons. Modes 0 to 2 each advance one of the activity's 1-based
 * choices to its next value, wrapping after the last. Each then shows the new label on its button
 * and reruns applyFilters. Any other mode opens the settings screen, passing on this screen's
 * mgok_path extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.mivotro.android.FavoriteSongsActivity;
import com.mivotro.android.SettingsActivity;

/**
 * Buttons of the favourites screen, which keeps its choices as 1-based numbers; mode 0 filter
 * (1 ALL, 2 MIDI, 3 USER), 1 sort field, 2 sort order, any other value opens settings.
 */
public final class FavoritesButtonListener implements View.OnClickListener {
    public final FavoriteSongsActivity activity;
    public final int mode;

    public FavoritesButtonListener(FavoriteSongsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        FavoriteSongsActivity activity = this.activity;
        switch (mode) {
            case 0:
                // The expression x % n + 1 steps a 1-based value around n choices. With three
                // filters it runs 1→2, 2→3, 3→1, and the label is the enum constant at x - 1.
                activity.filterType = activity.filterType % SongFilter.values().length + 1;
                activity.filterTypeButton.setText(SongFilter.values()[activity.filterType - 1].name());
                activity.applyFilters();
                break;
            case 1: {
                activity.sortType = activity.sortType % SortField.values().length + 1;
                String name = SortField.values()[activity.sortType - 1].name();
                // Keeps the first letter of the constant name and lowercases the rest, so TITLE
                // shows as "Title".
                activity.sortTypeButton.setText(name.charAt(0) + name.substring(1).toLowerCase());
                activity.applyFilters();
                break;
            }
            case 2: {
                // The cycle length comes from the number of CodeSet values. The label is picked
                // from the four-entry array at sortOrder - 1.
                activity.sortOrder = activity.sortOrder % CodeSet.values().length + 1;
                String[] labels = {"A-Z", "Z-A", "0-9", "9-0"};
                activity.sortOrderButton.setText(labels[activity.sortOrder - 1]);
                activity.applyFilters();
                break;
            }
            default: {
                Intent intent = new Intent(activity, SettingsActivity.class);
                // getStringExtra gives null when this screen was started without the extra, and
                // that null is passed on.
                intent.putExtra("mgok_path", activity.getIntent().getStringExtra("mgok_path"));
                activity.startActivity(intent);
                break;
            }
        }
    }
}
