/*
 * Handles a click on a song row. Mode 0 plays the song at once, and any other mode adds it to the
 * queue. Both paths reach the PlayerActivity through the adapter's KeypadPanel data and its
 * listener, cast to PitchSourceAdapter. If that listener is null, the click does nothing.
 */
package unnamed;

import android.view.View;

import com.mivotro.android.PlayerActivity;

import java.util.ArrayList;

public final class PlayerClickListener implements View.OnClickListener {
    public final int mode;
    public final RankingAdapter holder;
    public final SongEntry song;

    public PlayerClickListener(RankingAdapter holder, SongEntry song, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.song = song;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0 -> {
                RankingAdapter rankingAdapter2 = this.holder;
                SongEntry songEntry2 = this.song;
                KeypadPanel keypadPanel4 = (KeypadPanel) rankingAdapter2.data;
                PanelListener panelListener2 = keypadPanel4.listener;
                if (panelListener2 != null) {
                    PlayerActivity playerActivity2 = ((PitchSourceAdapter) panelListener2).activity;
                    LyricSearchView lyricSearchView = playerActivity2.numpadPanel;
                    // An open numpad panel is hidden and the controls are shown again before the
                    // song starts, so playback is not left covered.
                    if (lyricSearchView != null && lyricSearchView.isShowing()) {
                        playerActivity2.numpadPanel.hide();
                        playerActivity2.setControlsVisible(true);
                    }
                    // Interlude visibility is updated before playSong, for the state as it was
                    // before the new song.
                    playerActivity2.updateInterludeVisibility();
                    playerActivity2.playSong(songEntry2);
                }
            }
            default -> {
                RankingAdapter rankingAdapter = this.holder;
                SongEntry songEntry = this.song;
                KeypadPanel keypadPanel = (KeypadPanel) rankingAdapter.data;
                PanelListener panelListener = keypadPanel.listener;
                if (panelListener != null) {
                    PlayerActivity playerActivity = ((PitchSourceAdapter) panelListener).activity;
                    SongQueue songQueue = playerActivity.songQueue;
                    // The song is added by its record id as a string, and the queue views are
                    // refreshed and a refresh scheduled only when a queue exists.
                    if (songQueue != null) {
                        songQueue.enqueue(String.valueOf(songEntry.record.id));
                        playerActivity.refreshQueueViews();
                        playerActivity.scheduleRefresh();
                    }
                    // The queued list is fetched once and given to both the main and the secondary
                    // queue panels, each only if it exists; this step runs even when there is no
                    // songQueue.
                    ArrayList queuedSongs = playerActivity.getQueuedSongs();
                    KeypadPanel keypadPanel2 = playerActivity.mainQueueView;
                    if (keypadPanel2 != null) {
                        keypadPanel2.setQueuedSongs(queuedSongs);
                    }
                    KeypadPanel keypadPanel3 = playerActivity.secondaryQueueView;
                    if (keypadPanel3 != null) {
                        keypadPanel3.setQueuedSongs(queuedSongs);
                    }
                }
            }
        }
    }
}
