package unnamed;

import com.mivotro.android.ArtistListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

/**
 * Mode 0 loads the library off the main thread and collects each singer once, sorted by name,
 * then posts mode 1 with that list to the UI thread, which keeps it and runs the search.
 */
public final class LibraryLoader implements Runnable {
    public final ArtistListActivity activity;
    public final int mode;
    public final ArrayList<ArtistItem> artists;

    public LibraryLoader(ArtistListActivity activity, int mode) {
        this(activity, mode, null);
    }

    public LibraryLoader(ArtistListActivity activity, int mode, ArrayList<ArtistItem> artists) {
        this.mode = mode;
        this.activity = activity;
        this.artists = artists;
    }

    @Override
    public final void run() {
        ArtistListActivity activity = this.activity;
        switch (mode) {
            case 0: {
                activity.searchHelper = SongLibraryLoader.load(activity);
                // Singers that differ only in case are one artist; the first spelling is kept.
                HashSet<String> seen = new HashSet<>();
                ArrayList<String> names = new ArrayList<>();
                for (CacheEntryMetadata song : activity.searchHelper.songs) {
                    String name = song.url != null ? song.url.trim() : "";
                    if (!name.isEmpty() && seen.add(name.toLowerCase(Locale.getDefault()))) {
                        names.add(name);
                    }
                }
                Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
                ArrayList<ArtistItem> list = new ArrayList<>();
                for (String name : names) {
                    list.add(new ArtistItem(name));
                }
                activity.runOnUiThread(new LibraryLoader(activity, 1, list));
                break;
            }
            default:
                // Skips the search once the activity is finishing.
                if (!activity.isFinishing()) {
                    activity.originalList.clear();
                    activity.originalList.addAll(artists);
                    activity.startSearch();
                }
                break;
        }
    }
}
