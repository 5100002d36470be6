package unnamed;

import com.mivotro.android.PlayerActivityATV;

/**
 * Applies a loaded SongLibrary to the activity's UI. Mode 0 feeds the queue view; any other mode
 * feeds the search view.
 */
public final class LibraryUpdateTask implements Runnable {
    public final int mode;
    public final PlayerActivityATV activity;
    public final SongLibrary library;

    public LibraryUpdateTask(PlayerActivityATV activity1, SongLibrary library1, int mode) {
        this.mode = mode;
        this.activity = activity1;
        this.library = library1;
    }

    @Override
    public final void run() {
        PlayerActivityATV activity = this.activity;
        SongLibrary library = this.library;
        String[] names = PlayerActivityATV.repeatModeNames;

        switch (this.mode) {
            case 0: {
                // The activity may be finishing or destroyed by the time this runs. In that case
                // the library is dropped and no view is touched.
                if (!activity.isFinishing()) {
                    if (!activity.isDestroyed()) {
                        activity.library = library;
                        // Idle mode is on when no song is selected, which is shown by a negative
                        // code.
                        activity.queueView.setIdleMode(activity.selectedSongCode < 0);
                        activity.queueView.setSongs(library.songs);
                        activity.queueView.refresh();
                        activity.updateHintVisibility();
                    }
                }

                return;
            }
            default: {    
                if (!activity.isFinishing()) {
                    if (!activity.isDestroyed()) {
                        // The search view may be absent, in which case nothing happens.
                        if (activity.searchView != null) {
                            activity.searchView.setLibrary(library);
                            activity.searchView.show();
                        }
                    }
                }

                return;
            }
        }
    }
}
