package unnamed;

import android.view.View;

import com.mivotro.android.PlayerActivityATV;

import java.util.ArrayList;

/**
 * SongReadyTask for the TV player: runs on the UI thread once LoadTask (kind 1) has loaded a song,
 * shows its title card and info bar, hands the lyric lines and count-ins to the frame loop, keeps
 * the engine, applies key, tempo and audio settings, and posts MessageRunnable 23 to start
 * playback.
 */
public final class SongReadyTaskATV implements Runnable {
    public final PlayerActivityATV activity;
    public final BassMidiEngine engine;
    public final CacheEntryMetadata song;
    public final ArrayList lyricLines;
    public final ArrayList countdowns;
    public final ChordChart chart;

    public SongReadyTaskATV(PlayerActivityATV activity, BassMidiEngine engine, CacheEntryMetadata song,
                            ArrayList lyricLines, ArrayList countdowns, ChordChart chart) {
        this.activity = activity;
        this.engine = engine;
        this.song = song;
        this.lyricLines = lyricLines;
        this.countdowns = countdowns;
        this.chart = chart;
    }

    @Override
    public final void run() {
        PlayerActivityATV a = activity;
        // A player that is gone never gets the engine, so it is released here.
        if (a.isFinishing() || a.isDestroyed()) {
            if (engine != null && engine != a.audioPlayer) engine.releaseAll();
            return;
        }
        if (a.libraryView != null) a.libraryView.hide();
        if (a.songListView != null && a.songListView.isShowing()) a.songListView.hide();
        a.setOverlayVisible(true);

        SongInfo info = song.request;
        a.selectedSongCode = info.code;
        a.currentTitle = info.title != null ? info.title : "";
        a.currentArtist = song.url != null ? song.url : "";
        if (a.lyricsBar != null) {
            a.lyricsBar.setCurrentSong(String.valueOf(info.code), a.currentTitle, a.currentArtist);
            a.updateQueueDisplay();
        }
        // The title card stays until the first count-in; the lyrics show after it.
        if (a.overlayView != null) {
            a.overlayView.setLyric(a.currentTitle, a.currentArtist);
            a.overlayView.setVisible(true);
        }
        if (a.karaokeView != null) a.karaokeView.setVisibility(View.INVISIBLE);

        // Lyric and count-in state restarts for the new song.
        a.queueIds = lyricLines;
        a.playCount = 0;
        a.autoPlay = true;
        a.activeTrack = -1;
        a.tracks = countdowns;
        a.trackOffset = 0;
        a.lastPositionSeconds = -1.0;
        a.lastFrameTime = -1L;
        if (a.visualizerView != null) a.visualizerView.setCountdown(false, 0, 0.0, null, null);
        if (a.scrimView != null) a.scrimView.setShowing(false);

        a.audioPlayer = engine;
        MidiController controller = new MidiController(engine);
        a.midiController = controller;
        controller.setKeyShift(a.pitchOffset);
        controller.setTempoShift(a.tempoOffset);
        if (a.videoView != null) {
            a.videoView.setPlaybackSpeed((float) MidiController.tempoFactor(a.tempoOffset));
        }
        a.applyAudioSettings(engine);
        a.updateConnectionBadge();
        a.uiHandler.post(new MessageRunnable(a, 23, controller));
    }
}
