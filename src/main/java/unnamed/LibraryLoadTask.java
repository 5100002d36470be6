package unnamed;

import com.mivotro.android.SongListActivity;

/**
 * Mode 0 loads the library off the main thread, then posts mode 1 to the UI thread to run the
 * search.
 */
public final class LibraryLoadTask implements Runnable {
    public final SongListActivity activity;
    public final int mode;

    public LibraryLoadTask(SongListActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SongListActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.songIndex = SongLibraryLoader.load(activity);
                activity.runOnUiThread(new LibraryLoadTask(activity, 1));
                break;
            default:
                // Skips the search once the activity is finishing.
                if (!activity.isFinishing()) {
                    activity.runSearch();
                }
                break;
        }
    }
}
