package unnamed;

import com.mivotro.android.PlayerActivity;

/**
 * Hands a library loaded off the UI thread to the player, by kind: 0 opens the search panel on
 * it, 1 refreshes the number-entry view after a song load, 2 shows the number-entry screen
 * (library mode).
 */
public final class LibraryLoadedTask implements Runnable {
    public final PlayerActivity activity;
    public final SongLibraryLoader library;
    public final int kind;

    public LibraryLoadedTask(PlayerActivity activity, SongLibraryLoader library, int kind) {
        this.activity = activity;
        this.library = library;
        this.kind = kind;
    }

    @Override
    public final void run() {
        PlayerActivity a = activity;
        if (a.isFinishing() || a.isDestroyed()) return;
        switch (kind) {
            case 0:
                a.songLibrary = library;
                if (a.searchView != null && !a.searchView.isShowing()) {
                    a.toggleSearchPanel();
                }
                return;
            case 1:
                if (a.libraryView != null) a.libraryView.setLibrary(library);
                return;
            default:
                if (a.libraryView != null) {
                    a.libraryView.setLibrary(library);
                    a.libraryView.show();
                }
                a.updateControlsVisibility();
                return;
        }
    }
}
