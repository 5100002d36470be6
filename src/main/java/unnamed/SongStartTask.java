/*
 * Switches PlayerActivity over to a new song once its data is ready. If the task is still wanted,
 * it updates the now-playing and next-song display and the queue, and resets the lyric and
 * timeline cursors. It builds a BassMidiEngine audio player around the passed engine and the
 * song's tracks and ticks, and re-prepares the pitch view. It then applies the activity's offsets
 * and engine settings and starts playback, either directly or by handing the start task to the
 * video player.
 */
package unnamed;

import android.content.Context;

import com.mivotro.android.PlayerActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class SongStartTask implements Runnable {
    public final PlayerActivity activity;
    public final BassMidiEngine2 engine;
    public final SongEntry entry;
    public final List queue;
    public final List lyricLines;
    public final List timeline;
    public final MidiSong song;
    public final byte[] melody;

    public SongStartTask(PlayerActivity playerActivity, BassMidiEngine2 bassMidiEngine2, SongEntry songEntry, ArrayList queue, ArrayList lyricLines, ArrayList timeline, MidiSong midiSong, byte[] melody) {
        this.activity = playerActivity;
        this.engine = bassMidiEngine2;
        this.entry = songEntry;
        this.queue = queue;
        this.lyricLines = lyricLines;
        this.timeline = timeline;
        this.song = midiSong;
        this.melody = melody;
    }

    @Override // java.lang.Runnable
    public final void run() {
        WeakReference weakReference = PlayerActivity.instance;
        PlayerActivity playerActivity = this.activity;
        playerActivity.getClass();
        // A cancelled or stale task shows nothing; the engine is released here because it has not
        // yet been stored in the activity.
        if (Thread.currentThread().isInterrupted() || playerActivity.isFinishing() || playerActivity.isDestroyed()) {
            if (this.engine != null) {
                this.engine.releaseAll();
                return;
            }
            return;
        }
        LyricSearchView lyricSearchView = playerActivity.numpadPanel;
        if (lyricSearchView != null) {
            lyricSearchView.hide();
        }
        VoiceSearchPanel voiceSearchPanel = playerActivity.browsePanel;
        if (voiceSearchPanel != null) {
            voiceSearchPanel.hidePanel();
        }
        playerActivity.setControlsVisible(true);
        // Holds the interlude video, if any; when set, starting playback is left to the video
        // player.
        File[] pendingVideo = new File[1];
        if (playerActivity.videoPlayer != null) {
            SongEntry songEntry = this.entry;
            // Interludes take their own file, or fallbackFile when that is null. Other songs
            // reload the background media and advance it unless bgv_continuous_video is true
            // (default false).
            if (songEntry.info.interlude) {
                File file = songEntry.file;
                if (file == null) {
                    file = songEntry.fallbackFile;
                }
                pendingVideo[0] = file;
            } else {
                playerActivity.videoPlayer.reloadMedia();
                if (!playerActivity.getSharedPreferences("bgv_settings", 0).getBoolean("bgv_continuous_video", false)) {
                    playerActivity.videoPlayer.showNext();
                }
            }
        }
        SongEntry songEntry2 = this.entry;
        int i = songEntry2.info.number;
        playerActivity.songCode = i;
        playerActivity.artistText = songEntry2.info.artist;
        playerActivity.titleText = songEntry2.title;
        final SongInfoBar infoBar = playerActivity.searchBar;
        if (infoBar != null) {
            infoBar.setTitleInfo(String.valueOf(i), playerActivity.artistText, playerActivity.titleText);
            LongList longList = playerActivity.songQueue;
            // With no queue or an empty one, the next-song fields are blanked; otherwise the
            // queue's current entry is shown as next.
            if (longList == null || longList.isEmpty()) {
                infoBar.setNextInfo("", "", "");
            } else {
                SongEntry nextEntry = playerActivity.songQueue.current().entry;
                infoBar.setNextInfo(String.valueOf(nextEntry.info.number), nextEntry.info.artist, nextEntry.title);
            }
        }
        if (infoBar != null) {
            infoBar.setQueue(this.queue, this.queue.size());
        }
        // Interludes hide the lyric view; other songs require musicPanel to be non-null.
        if (this.entry.info.interlude) {
            LyricView lyricView = playerActivity.musicPanel;
            if (lyricView != null) {
                lyricView.setVisible(false);
            }
        } else {
            playerActivity.musicPanel.setLyric(this.entry.info.artist, this.entry.title);
            playerActivity.musicPanel.setVisible(true);
        }
        playerActivity.leftPanel.setVisibility(4);
        // Cursors into the new lyric lines and timeline start at the beginning.
        playerActivity.lyricLines = this.lyricLines;
        playerActivity.lineIndex = 0;
        playerActivity.firstFrame = true;
        playerActivity.lastTickIndex = -1;
        playerActivity.timeline = this.timeline;
        playerActivity.segmentIndex = 0;
        if (playerActivity.lyricsHighlight != null) {
            playerActivity.lyricsHighlight.setState(false, 0, 0.0d, null, null);
        }
        if (playerActivity.lyricsPanel != null) {
            playerActivity.lyricsPanel.setActive(false);
        }
        playerActivity.recorder = this.engine;
        playerActivity.audioPlayer = new BassMidiEngine(this.engine, this.song.tracks, this.song.ticks);
        // Marked primed when the song has a melody or is an interlude; the same condition goes to
        // the pitch view below.
        playerActivity.audioPlayer.primed = this.entry.info.hasMelody || this.entry.info.interlude;
        PitchView pitchView = playerActivity.hudPanel;
        if (pitchView != null) {
            boolean z = this.entry.info.hasMelody || this.entry.info.interlude;
            int generation;
            // The generation bump is synchronized on the view, and its new value is given to both
            // the posted PrepareRunnable and the melody thread, tying their work to this song
            // start.
            synchronized (pitchView) {
                generation = pitchView.generation + 1;
                pitchView.generation = generation;
            }
            Context context = pitchView.getContext();
            String[] strArr = PitchSettings.voiceRangeLabels;
            // stored channel is 1-based
            int channel = context.getSharedPreferences("audio_settings", 0).getInt("melody_channel", 1) - 1;
            if (channel < 0) {
                channel = 0;
            }
            byte[] bArr = this.melody;
            pitchView.post(new PrepareRunnable(pitchView, generation, bArr, z));
            // Melody parsing runs on its own thread only when melody bytes were supplied; the
            // prepare step is posted either way.
            if (bArr != null) {
                new Thread(new GuideStep(pitchView, bArr, channel, generation), "pitch-melody").start();
            }
        }
        // The key and tempo offsets kept on the activity carry over to each new song; the video
        // gets the matching rate from stepToRate.
        playerActivity.audioPlayer.setRepeat(playerActivity.keyOffset);
        playerActivity.audioPlayer.setSpeed(playerActivity.tempoOffset);
        if (playerActivity.videoPlayer != null) {
            playerActivity.videoPlayer.setPlaybackSpeed((float) BassMidiEngine.stepToRate(playerActivity.tempoOffset));
        }
        playerActivity.updateOffsetDisplays();
        // Runs after recorder was set to this engine, so the settings reach the new engine; the
        // mic monitor starts only when an engine was passed.
        playerActivity.applyEngineSettings(playerActivity.recorder);
        if (playerActivity.recorder != null) {
            playerActivity.recorder.startMicMonitor();
        }
        ActivityRunnable startTask = new ActivityRunnable(playerActivity, 23, playerActivity.audioPlayer);
        // With an interlude video, the start task is handed to playVideo instead of running here.
        if (pendingVideo[0] != null && playerActivity.videoPlayer != null) {
            playerActivity.videoPlayer.playVideo(pendingVideo[0], startTask);
            return;
        }
        startTask.run();
    }
}
