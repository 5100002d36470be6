/*
 * Runs one of two steps for NewSongsActivity. Mode 0 loads the song library, keeps a sorted subset
 * in allSongs, then posts mode 1 to the UI thread; any other mode runs the activity's search
 * unless it is finishing.
 */
package unnamed;

import com.mivotro.android.NewSongsActivity;

import java.util.ArrayList;
import java.util.Collections;

public final class SongListLoader implements Runnable {
    public final NewSongsActivity activity;
    public final int mode;

    public SongListLoader(NewSongsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int defaultFlag = NewSongsActivity.defaultFlag;
        NewSongsActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.getClass();
                activity.dataSource = SongLibraryLoader.load(activity);
                ArrayList<CacheEntryMetadata> list = new ArrayList<>(activity.dataSource.songs);
                Collections.sort(list, new SongComparator(25));
                // Keeps at most the first 50 songs in comparator 25 order, then re-sorts them with
                // comparator 26; 30 songs keep all 30.
                int minv = Math.min(50, list.size());
                activity.allSongs = new ArrayList<>(list.subList(0, minv));
                Collections.sort(activity.allSongs, new SongComparator(26));
                activity.runOnUiThread(new SongListLoader(activity, 1));
                break;
            default:
                if (!activity.isFinishing()) {
                    activity.runSearch();
                }
                break;
        }
    }
}
