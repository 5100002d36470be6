package unnamed;

import android.view.View;

import com.mivotro.android.PlayerActivity;

import java.util.ArrayList;

/**
 * Runs on the UI thread once LoadTask has loaded a song: shows its title card and info bar, hands
 * the lyric lines and count-ins to the frame loop, keeps the engine, applies key, tempo and audio
 * settings, and posts MessageRunnable 21 to start playback.
 */
public final class SongReadyTask implements Runnable {
    public final PlayerActivity activity;
    public final BassMidiEngine engine;
    public final CacheEntryMetadata song;
    public final ArrayList queueCodes;
    public final ArrayList lyricLines;
    public final ArrayList countdowns;
    public final ChordChart chart;

    public SongReadyTask(PlayerActivity activity, BassMidiEngine engine, CacheEntryMetadata song, ArrayList queueCodes,
                         ArrayList lyricLines, ArrayList countdowns, ChordChart chart) {
        this.activity = activity;
        this.engine = engine;
        this.song = song;
        this.queueCodes = queueCodes;
        this.lyricLines = lyricLines;
        this.countdowns = countdowns;
        this.chart = chart;
    }

    @Override
    public final void run() {
        PlayerActivity a = activity;
        // A player that is gone never gets the engine, so it is released here.
        if (a.isFinishing() || a.isDestroyed()) {
            if (engine != null && engine != a.midiEngine) engine.releaseAll();
            return;
        }
        if (a.libraryView != null) a.libraryView.hide();
        if (a.searchView != null && a.searchView.isShowing()) a.searchView.hide();
        a.setControlsVisible(true);

        SongInfo info = song.request;
        a.songCode = info.code;
        a.lastSongTitle = info.title != null ? info.title : "";
        a.lastSongArtist = song.url != null ? song.url : "";
        if (a.infoBar != null) {
            a.infoBar.setCurrentSong(String.valueOf(info.code), a.lastSongTitle, a.lastSongArtist);
            QueueItem next = a.songQueue != null ? a.songQueue.next() : null;
            if (next == null) {
                a.infoBar.setQueuedSong("", "", "");
            } else {
                a.infoBar.setQueuedSong(String.valueOf(next.song.request.code), next.song.request.title, next.song.url);
            }
            a.infoBar.setQueue(queueCodes, queueCodes.size());
        }
        // The title card stays until the first count-in; the lyrics show after it.
        if (a.ratingView != null) {
            a.ratingView.setLyric(a.lastSongTitle, a.lastSongArtist);
            a.ratingView.setVisible(true);
        }
        if (a.karaokeView != null) a.karaokeView.setVisibility(View.INVISIBLE);

        // Lyric and count-in state restarts for the new song.
        a.sessionList = lyricLines;
        a.listIndex = 0;
        a.firstPlay = true;
        a.lastSongCode = -1;
        a.lineList = countdowns;
        a.lyricIndex = 0;
        if (a.meterView != null) a.meterView.setCountdown(false, 0, 0.0, null, null);
        if (a.overlayView != null) a.overlayView.setShowing(false);

        a.midiEngine = engine;
        MidiController controller = new MidiController(engine);
        a.playbackController = controller;
        controller.setKeyShift(a.keyShift);
        controller.setTempoShift(a.tempoShift);
        if (a.videoPlayer != null) {
            a.videoPlayer.setPlaybackSpeed((float) MidiController.tempoFactor(a.tempoShift));
        }
        if (a.pitchView != null) {
            a.pitchView.keyShift = a.keyShift;
            a.pitchView.tempoShift = a.tempoShift;
            a.pitchView.melodyIndex = a.melodyLevel;
            a.pitchView.invalidate();
        }
        a.applyAudioSettings(engine);
        a.updateOverlay();
        a.uiHandler.post(new MessageRunnable(a, 21, controller));
    }
}
