package unnamed;

import com.mivotro.android.PlayerActivityATV;

/**
 * Applies a library loaded off the UI thread to the TV player. Mode 0 opens the song list on it;
 * any other mode shows the number-entry screen (library mode).
 */
public final class LibraryUpdateTask implements Runnable {
    public final int mode;
    public final PlayerActivityATV activity;
    public final SongLibraryLoader library;

    public LibraryUpdateTask(PlayerActivityATV activity1, SongLibraryLoader library1, int mode) {
        this.mode = mode;
        this.activity = activity1;
        this.library = library1;
    }

    @Override
    public final void run() {
        PlayerActivityATV activity = this.activity;
        SongLibraryLoader library = this.library;
        String[] names = PlayerActivityATV.REPEAT_MODES;

        switch (this.mode) {
            case 0: {
                // The activity may be finishing or destroyed by the time this runs. In that case
                // the library is dropped and no view is touched.
                if (!activity.isFinishing()) {
                    if (!activity.isDestroyed()) {
                        activity.songLibrary = library;
                        // Idle mode is on when no song is selected, which is shown by a negative
                        // code.
                        activity.songListView.setIdleMode(activity.selectedSongCode < 0);
                        activity.songListView.setSongs(library.songs);
                        activity.songListView.show();
                        activity.updateConnectionBadge();
                    }
                }

                return;
            }
            default: {    
                if (!activity.isFinishing()) {
                    if (!activity.isDestroyed()) {
                        // The number view may be absent, in which case nothing happens.
                        if (activity.libraryView != null) {
                            activity.libraryView.setLibrary(library);
                            activity.libraryView.show();
                        }
                    }
                }

                return;
            }
        }
    }
}
