/*
 * Handles the new-songs screen's buttons, chosen by mode and working directly on the activity's
 * fields. Modes 0 to 2 each move one enum setting to its next constant, wrapping to the first,
 * relabel its button and rerun the search. Mode 3 looks up the typed numeric code among the loaded
 * songs and opens the player. Any other mode opens settings, passing on this screen's mgok_path.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mivotro.android.NewSongsActivity;
import com.mivotro.android.SettingsActivity;

/**
 * Buttons of the new-songs screen; mode 0 filter, 1 sort field, 2 sort order, 3 open the song
 * whose code is typed, any other value opens settings.
 */
public final class NewSongsClickListener implements View.OnClickListener {
    public final int mode;
    public final NewSongsActivity activity;

    public NewSongsClickListener(NewSongsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NewSongsActivity activity = this.activity;
        switch (mode) {
            case 0:
                // Steps to the next filter and wraps from last to first.
                activity.filterType = SongFilter.values()[(activity.filterType.ordinal() + 1) % SongFilter.values().length];
                activity.filterTypeButton.setText(activity.filterType.name());
                activity.runSearch();
                break;
            case 1: {
                activity.sortType = SortField.values()[(activity.sortType.ordinal() + 1) % SortField.values().length];
                String name = activity.sortType.name();
                // Keeps the first letter of the constant name and lower-cases the rest, so the
                // label reads with only an initial capital.
                activity.sortTypeButton.setText(name.charAt(0) + name.substring(1).toLowerCase());
                activity.runSearch();
                break;
            }
            case 2: {
                activity.sortOrder = CodeSet.values()[(activity.sortOrder.ordinal() + 1) % CodeSet.values().length];
                // Labels are indexed by ordinal, so they must match CodeSet's constants in number
                // and order; an ordinal of four or more would throw.
                String[] labels = {"A-Z", "Z-A", "0-9", "9-0"};
                activity.sortOrderButton.setText(labels[activity.sortOrder.ordinal()]);
                activity.runSearch();
                break;
            }
            case 3: {
                String text = activity.codeEntry.getText().toString().trim();
                // Blank input or a library still loading does nothing.
                if (text.isEmpty() || activity.dataSource == null) {
                    break;
                }
                int code;
                try {
                    // Text with non-digits, or a number outside the int range, throws here and
                    // only shows the toast; a leading minus or plus sign is accepted by parseInt.
                    code = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    Toast.makeText(activity, "Enter a valid song code", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Linear scan in list order; if several songs share the code, the first one found
                // is opened.
                for (CacheEntryMetadata song : activity.dataSource.songs) {
                    if (song.request.code == code) {
                        activity.openPlayer(song);
                        return;
                    }
                }
                Toast.makeText(activity, "No song with code " + code, Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                Intent intent = new Intent(activity, SettingsActivity.class);
                // Passes on the extra this screen was started with; getStringExtra gives null when
                // it is absent.
                intent.putExtra("mgok_path", activity.getIntent().getStringExtra("mgok_path"));
                activity.startActivity(intent);
                break;
            }
        }
    }
}
