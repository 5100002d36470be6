/*
 * Dispatches clicks from the song list screen by mode. Modes 0 to 2 advance the filter, sort field
 * or sort order to the next enum value, relabel the matching button and rerun the search. Mode 3
 * opens the song whose code was typed, and any other mode starts SettingsActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mivotro.android.SettingsActivity;
import com.mivotro.android.SongListActivity;

public final class SongListClickListener implements View.OnClickListener {
    public final int mode;
    public final SongListActivity activity;

    public SongListClickListener(final SongListActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        switch (this.mode) {
            case 0: {
                // The modulo wraps the last value back to the first: with three values, ordinal 2
                // becomes (2 + 1) % 3 = 0.
                this.activity.filterType = SongFilter.values()[(this.activity.filterType.ordinal() + 1) % (SongFilter.values()).length];
                this.activity.filterTypeButton.setText((CharSequence)this.activity.filterType.name());
                this.activity.runSearch();
                break;
            }
            case 1: {
                this.activity.sortType = SortField.values()[(this.activity.sortType.ordinal() + 1) % (SortField.values()).length];
                final String t = this.activity.sortType.name();
                // The label keeps the first letter of the enum name and lower-cases the rest, so
                // ABC shows as Abc; the lower-casing uses the default locale.
                this.activity.sortTypeButton.setText((CharSequence)(t.charAt(0) + t.substring(1).toLowerCase()));
                this.activity.runSearch();
                break;
            }
            case 2: {
                this.activity.sortOrder = CodeSet.values()[(this.activity.sortOrder.ordinal() + 1) % (CodeSet.values()).length];
                String s = "";
                // Labels follow ordinals 0 to 3; any higher ordinal leaves the button text empty.
                switch (this.activity.sortOrder.ordinal()) {
                    case 0: {
                        s = "A-Z";
                        break;
                    }
                    case 1: {
                        s = "Z-A";
                        break;
                    }
                    case 2: {
                        s = "0-9";
                        break;
                    }
                    case 3: {
                        s = "9-0";
                        break;
                    }
                }
                this.activity.sortOrderButton.setText((CharSequence)s);
                this.activity.runSearch();
                break;
            }
            case 3: {
                final String txt = this.activity.codeEntry.getText().toString().trim();
                // Blank input does nothing; non-numeric input shows a short toast and returns.
                if (!txt.isEmpty()) {
                    int code;
                    try {
                        code = Integer.parseInt(txt);
                    }
                    catch (NumberFormatException e) {
                        Toast.makeText((Context)this.activity, (CharSequence)"Enter a valid song code", 0).show();
                        return;
                    }
                    CacheEntryMetadata match = null;
                    // A linear scan; the first song whose request code equals the entry is the one
                    // opened.
                    for (final CacheEntryMetadata song : this.activity.songIndex.songs) {
                        if (song.request.code == code) {
                            match = song;
                            break;
                        }
                    }
                    if (match != null) {
                        this.activity.openSong(match);
                    }
                    else {
                        Toast.makeText((Context)this.activity, (CharSequence)("No song with code " + code), 0).show();
                    }
                    break;
                }
                break;
            }
            default: {
                final int requestCode = SongListActivity.NO_FLAGS;
                this.activity.getClass();
                final Intent i = new Intent((Context)this.activity, (Class)SettingsActivity.class);
                // Passes the mgok_path extra through unchanged, or null if this activity was
                // started without it.
                i.putExtra("mgok_path", this.activity.getIntent().getStringExtra("mgok_path"));
                this.activity.startActivity(i);
                break;
            }
        }
    }
}
