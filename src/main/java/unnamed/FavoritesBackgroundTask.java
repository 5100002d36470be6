package unnamed;

import com.mivotro.android.FavoriteSongsActivity;

/**
 * Mode 0 loads the library off the main thread, then posts mode 1 to the UI thread to show the
 * favourites.
 */
public final class FavoritesBackgroundTask implements Runnable {
    public final FavoriteSongsActivity activity;
    public final int mode;

    public FavoritesBackgroundTask(FavoriteSongsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        FavoriteSongsActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.songLibrary = SongLibraryLoader.load(activity);
                activity.runOnUiThread(new FavoritesBackgroundTask(activity, 1));
                break;
            default:
                if (!activity.isFinishing()) {
                    activity.applyFilters();
                }
                break;
        }
    }
}
