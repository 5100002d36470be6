/*
 * Runs the landscape karaoke player screen. It stacks a background slideshow, lyric layers,
 * song-entry panels and status badges in one FrameLayout, and maps remote-control keys to
 * song-number search, a play queue, pitch and tempo shifts, melody volume and background
 * switching. Songs load through loadSong, which stops current playback and hands the song code and
 * database path to a LoadTask on a single-thread executor, giving each load a new token. Playback
 * runs through a BassMidiEngine and a MidiController, which stopAll tears down before every load
 * and on stop. Remote clients get JSON state and byte-prefixed messages through a shared
 * RemoteBroadcastServer, and most screen updates go through a debounced refresh task on a
 * main-looper Handler.
 */
package com.mivotro.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSMIDI;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BassMidiEngine;
import unnamed.PermissionRequests;
import unnamed.SongNumberInputView;
import unnamed.DisplayUtils;
import unnamed.PlaybackFrameCallback;
import unnamed.SongInfo;
import unnamed.LyricView;
import unnamed.VoiceSearchView;
import unnamed.DelayedPlayerTaskATV;
import unnamed.RemoteBroadcastServer;
import unnamed.CacheEntryMetadata;
import unnamed.PlayerListener;
import unnamed.SongLibraryLoader;
import unnamed.ActionOverlay;
import unnamed.MidiTrack;
import unnamed.LyricCountdownView;
import unnamed.LyricsBar;
import unnamed.EventDispatcher;
import unnamed.LyricWord;
import unnamed.ScoreScreenView;
import unnamed.QueueItem;
import unnamed.SlideshowView;
import unnamed.CancelButtonListener;
import unnamed.FocusRunnable;
import unnamed.MidiController;
import unnamed.PhoneCountView;
import unnamed.CameraFacingResolver;
import unnamed.BaseActivity2;
import unnamed.ControlBar;
import unnamed.InterludeView;
import unnamed.EventQueue;
import unnamed.LoadTask;
import unnamed.LineCache;
import unnamed.OverlayIndicatorView;
import unnamed.LyricLine;
import unnamed.WindowHelper;
import unnamed.TempoSegment;
import unnamed.AudioPrefs;
import unnamed.LyricView2;
import unnamed.AppUtils;

/**
 * Helper objects such as DelayedPlayerTaskATV, PlayerListener, PlaybackFrameCallback and
 * EventDispatcher are built with a reference to this activity and an integer selector. The fields
 * are public, and per-song state is cleared in stopAll and stopPlayback, so new per-song fields
 * should be reset there too.
 */
public class PlayerActivityATV extends BaseActivity2 {
    public List tracks;
    public MidiController midiController;
    public LyricView2 karaokeView;
    public LyricsBar lyricsBar;
    public SongNumberInputView libraryView;
    public LyricView overlayView;
    public InterludeView scrimView;
    public ActionOverlay controlsView;
    public VoiceSearchView songListView;
    public ControlBar songPickerView;
    public BassMidiEngine audioPlayer;
    public EventQueue songQueue;
    public LyricCountdownView visualizerView;
    public ScoreScreenView statusView;
    public OverlayIndicatorView broadcaster;
    public SlideshowView videoView;
    /**
     * A value of -1 means no song is selected. showLibraryView and the idle-mode flags of the list
     * and picker test for a negative value, and stopPlayback sets it back to -1.
     */
    public int selectedSongCode = -1;
    public String currentTitle = "";
    public String currentArtist = "";
    /**
     * pitchOffset and tempoOffset stay within -8..8 through shiftPitch and shiftTempo, and
     * loadSong resets both to 0 for each new song.
     */
    public int pitchOffset = 0;
    public int tempoOffset = 0;
    /**
     * melodyIndex runs 0..5 through the F2 and green keys and chooses the melody channel volume in
     * applyMelodyChannel, where 0 gives volume 0.
     */
    public int melodyIndex = 0;
    public boolean autoPlay = true;
    public int trackOffset = 0;
    public CacheEntryMetadata currentSong;
    public JSONObject songJson;
    /**
     * skipSong(-1) takes entries from the front of this deque to go back to an earlier song.
     */
    public final ArrayDeque pendingSongs = new ArrayDeque<>();
    public boolean skipPending = false;
    public int playCount = 0;
    public List queueIds;
    public int queuePosition = 0;
    /**
     * stopPlayback clears this through reset().
     */
    public final LineCache lyricsState = new LineCache(27);
    public String databasePath;
    public RemoteBroadcastServer serverManager;
    public PhoneCountView connectionBadge;
    public final DelayedPlayerTaskATV clearOverlayTask;
    public final Handler mainHandler;
    public SongLibraryLoader songLibrary;
    /**
     * Holds the digits typed on the remote for a song-number search. appendDigit caps it at six
     * characters, and each change re-arms the five-second searchTimeoutTask.
     */
    public String searchDigits = "";
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final DelayedPlayerTaskATV searchTimeoutTask = new DelayedPlayerTaskATV(this, 2);
    /**
     * Holds the key whose down event was consumed, so that dispatchKeyEvent can consume the
     * matching up event too; -1 means none.
     */
    public int pressedKey = -1;
    /**
     * Holds the last interlude state sent to remotes. broadcastInterlude sends only when the new
     * state differs from it.
     */
    public boolean interludeShown = false;
    /**
     * Labels for queueMode values 0 to 3.
     */
    public static final String[] REPEAT_MODES = {"OFF", "REPEAT ONE", "REPEAT ALL", "SHUFFLE"};
    /** Repeat mode, index into REPEAT_MODES; read by the frame callback at the end of a song. */
    public int queueMode = 0;
    /**
     * -1 means no active track. stopAll resets it together with the track list.
     */
    public int activeTrack = -1;
    public double lastPositionSeconds = -1.0;
    public long lastFrameTime = -1L;

    /**
     * The main handler and the overlay-clearing task are created here. stopAll removes
     * clearOverlayTask from mainHandler, while the other delayed tasks go on uiHandler, which uses
     * the same main looper.
     */
    public PlayerActivityATV() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.clearOverlayTask = new DelayedPlayerTaskATV(this, 0);
    }

    /**
     * Maps a camera id to a display label. 2 gives "Camera USB", 1 gives "Camera Front", and any
     * other value, such as 0 or 3, gives "Camera Rear". cycleCameraMode uses it for the indicator
     * text.
     */
    public static String cameraName(int i10) {
        if (i10 == 2) {
            return "Camera USB";
        }
        return i10 == 1 ? "Camera Front" : "Camera Rear";
    }

    // Builds the SONG_LOADED message sent to connected remotes.
    public static JSONObject buildSongJson(CacheEntryMetadata songEntry, ArrayList lines, int ppqn, List tempoMap) {
        // Tempo segments are written in list order as tick and microseconds per beat, and each
        // lyric line keeps its syllables with start and end ticks, so a remote can time them
        // against ppqn. The entry's url goes into the artist field. Any exception while building
        // is logged and the method returns null, so callers must handle a null result.
        SongInfo song = songEntry.request;
        try {
            JSONObject object = new JSONObject();
            object.put("type", "SONG_LOADED");
            object.put("code", String.valueOf(song.code));
            object.put("title", song.title);
            object.put("artist", songEntry.url);
            object.put("ppqn", ppqn);
            JSONArray tempoArray = new JSONArray();
            for (TempoSegment segment : (List<TempoSegment>) tempoMap) {
                JSONObject tempoObject = new JSONObject();
                tempoObject.put("tick", segment.tick);
                tempoObject.put("mpqn", segment.microsPerBeat);
                tempoArray.put(tempoObject);
            }
            object.put("tempoMap", tempoArray);
            JSONArray lineArray = new JSONArray();
            for (LyricLine line : (ArrayList<LyricLine>) lines) {
                JSONObject lineObject = new JSONObject();
                // Every '@' is removed from the speaker tag and the rest is lowercased, so "@Duet"
                // becomes "duet". A null tag becomes an empty string.
                String speaker = line.tag;
                String speakerName = "";
                if (speaker != null) {
                    speakerName = speaker.replace("@", "").toLowerCase();
                }
                lineObject.put("speaker", speakerName);
                JSONArray syllableArray = new JSONArray();
                ArrayList syllables = line.words;
                for (int i = 0; i < syllables.size(); i++) {
                    LyricWord note = (LyricWord) syllables.get(i);
                    JSONObject syllableObject = new JSONObject();
                    syllableObject.put("text", note.text);
                    syllableObject.put("startTick", note.startTick);
                    syllableObject.put("endTick", note.endTick);
                    syllableArray.put(syllableObject);
                }
                lineObject.put("syllables", syllableArray);
                lineArray.put(lineObject);
            }
            object.put("lines", lineArray);
            return object;
        } catch (Exception e) {
            Log.e("PlayerActivityATV", "Error building song dictionary", e);
            return null;
        }
    }

    /**
     * Returns the songs of the queue entries in the order getEntries gives them. With no queue it
     * returns an empty list rather than null.
     */
    public final ArrayList getQueuedSongs() {
        ArrayList arrayList = new ArrayList();
        EventQueue eventQueue = this.songQueue;
        if (eventQueue != null) {
            Iterator it = eventQueue.getEntries().iterator();
            while (it.hasNext()) {
                arrayList.add(((QueueItem) it.next()).song);
            }
        }
        return arrayList;
    }

    /**
     * A direction of -1 goes back to the first entry of pendingSongs, and 1 moves on to the next
     * queued song. Every other case stops playback and returns to the library view, including -1
     * with nothing pending, 1 with an empty queue, and any other value.
     */
    public final void skipSong(int i10) {
        if (i10 == -1 && !pendingSongs.isEmpty()) {
            // The entry is removed and skipPending is set even when databasePath is null, and in
            // that case nothing is loaded.
            CacheEntryMetadata songEntry = (CacheEntryMetadata) pendingSongs.pollFirst();
            skipPending = true;
            String str = databasePath;
            if (str != null) {
                loadSong(songEntry.request.code, str);
                return;
            }
            return;
        }
        if (i10 == 1) {
            EventQueue eventQueue = this.songQueue;
            if (eventQueue != null && !eventQueue.isEmpty()) {
                playNextInQueue();
                return;
            }
        }
        resetToLibrary();
    }

    /**
     * Appends one digit and keeps only the last six characters. With "123456" and 7, the string
     * becomes "1234567" and is then cut to "234567". updateSearchDisplay then refreshes the lyrics
     * bar and restarts the five-second timeout.
     */
    public final void appendDigit(int i10) {
        String str = this.searchDigits + i10;
        this.searchDigits = str;
        if (str.length() > 6) {
            String str2 = this.searchDigits;
            this.searchDigits = str2.substring(str2.length() - 6);
        }
        updateSearchDisplay();
    }

    /**
     * Shows the song-number input only while no song is selected, then queues task kind 7 on that
     * view. The connection badge is updated in every case.
     */
    public final void showLibraryView() {
        if (selectedSongCode < 0) {
            SongNumberInputView songNumberInputView = this.libraryView;
            if (songNumberInputView != null) {
                songNumberInputView.setVisibility(0);
                SongNumberInputView songNumberInputView2 = this.libraryView;
                songNumberInputView2.post(new DelayedPlayerTaskATV(this, 7));
            }
        }
        updateConnectionBadge();
    }

    @Override
    public final void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        // The remote server is a shared instance fetched with the configured port. It starts only
        // when the remote option is enabled, and onResume repeats the same check.
        this.serverManager = RemoteBroadcastServer.getInstance(AppUtils.getRemotePort(this));
        RemoteBroadcastServer server = this.serverManager;
        server.stateListener = new PlayerListener(this, 0);

        if (AppUtils.isRemoteEnabled(this)) {
            server.scheduleStart();
        }

        // songQueue is the application's EventQueue, so the queue lives beyond this activity.
        this.songQueue = ((KTVAppApplication) getApplication()).appModule;
        // 0 requests landscape orientation, which updateConnectionBadge also requires before it
        // shows the badge.
        setRequestedOrientation(0);
        int intExtra = getIntent().getIntExtra("selected_song_code", -1);
        String stringExtra = getIntent().getStringExtra("mgok_path");
        // Without a database path, the activity finishes before any view is built, so the view
        // fields stay null. The null checks in later methods cover this case.
        if (stringExtra == null) {
            Toast.makeText(this, "Missing database path", 1).show();
            finish();
            return;
        }
        this.selectedSongCode = intExtra;
        this.databasePath = stringExtra;

        getWindow().setSoftInputMode(2 | 1);
        getWindow().addFlags(128 | 1024);
        getWindow().getDecorView().setSystemUiVisibility(5894);

        // applyCutoutMode runs only on API 28 and later, the first level with display cutout
        // modes.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowHelper.applyCutoutMode(getWindow().getAttributes());
        }

        // Children stack in the order they are added. The slideshow is at the bottom and each
        // later view draws over it, and the lyrics bar and connection badge are brought to the
        // front later.
        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(-16777216);

        this.videoView = new SlideshowView(this);

        rootLayout.addView(videoView, new FrameLayout.LayoutParams(-1, -1));

        // Background type 1 selects the photo folder and any other type selects the video folder.
        // The type and the stored path are passed to the slideshow together.
        int cameraMode = CameraFacingResolver.getBackgroundType(this);
        String cameraSelection = CameraFacingResolver.getBackgroundPath(this);

        File f = cameraMode == 1 ? CameraFacingResolver.getPhotoDir(this, databasePath) : CameraFacingResolver.getVideoDir(this, databasePath);
        videoView.setSource(cameraMode, f, cameraSelection);
        videoView.setBackgroundColor(0);

        LyricView2 karaokeView = new LyricView2(this);
        this.karaokeView = karaokeView;
        rootLayout.addView(karaokeView, new FrameLayout.LayoutParams(-1, -1));

        InterludeView scrimView = new InterludeView(this);
        this.scrimView = scrimView;
        rootLayout.addView(scrimView, new FrameLayout.LayoutParams(-1, -1));

        LyricCountdownView scoreOverlay = new LyricCountdownView(this);
        this.visualizerView = scoreOverlay;
        rootLayout.addView(scoreOverlay, new FrameLayout.LayoutParams(-1, -1));

        LyricView subtitleView = new LyricView(this);
        this.overlayView = subtitleView;
        rootLayout.addView(subtitleView, new FrameLayout.LayoutParams(-1, -1));

        // Sizes are scaled twice: a dp value is multiplied by DisplayUtils.getScale and then
        // converted to pixels. This 48 dp value becomes the lyrics bar height and is reused as the
        // top offset for the indicator and the badge.
        int lyricsBarTopPadding = (int) DisplayUtils.dpToPx(this, DisplayUtils.getScale(this) * 48.0f);
        LyricsBar lyricsBar = new LyricsBar(this);
        this.lyricsBar = lyricsBar;
        rootLayout.addView(lyricsBar, new FrameLayout.LayoutParams(-1, lyricsBarTopPadding, 8388659));

        SongNumberInputView songNumberInputView = new SongNumberInputView(this);
        this.libraryView = songNumberInputView;
        // The entry panels start hidden (8 is View.GONE) and are shown when needed.
        songNumberInputView.setVisibility(8);
        // Each panel gets a PlayerListener with its own selector, 1 to 4, while selector 0 is used
        // for the server state listener.
        this.libraryView.setListener(new PlayerListener(this, 1));

        rootLayout.addView(this.libraryView, new FrameLayout.LayoutParams(-1, -1));

        VoiceSearchView holdTracker = new VoiceSearchView(this);
        this.songListView = holdTracker;

        holdTracker.setVisibility(8);
        this.songListView.setListener(new PlayerListener(this, 2));
        rootLayout.addView(this.songListView, new FrameLayout.LayoutParams(-1, -1));

        ControlBar replayReader = new ControlBar(this);
        this.songPickerView = replayReader;
        replayReader.setVisibility(8);
        this.songPickerView.setListener(new PlayerListener(this, 3));
        rootLayout.addView(this.songPickerView, new FrameLayout.LayoutParams(-1, -1));

        ActionOverlay playerControlsOverlay = new ActionOverlay(this);
        this.controlsView = playerControlsOverlay;
        playerControlsOverlay.setListener(new PlayerListener(this, 4));
        rootLayout.addView(this.controlsView, new FrameLayout.LayoutParams(-1, -1));

        ScoreScreenView scoreScreenView = new ScoreScreenView(this);
        this.statusView = scoreScreenView;
        scoreScreenView.setListener(new EventDispatcher(8, this));

        rootLayout.addView(this.statusView, new FrameLayout.LayoutParams(-1, -1));

        OverlayIndicatorView overlayIndicatorView = new OverlayIndicatorView(this);
        this.broadcaster = overlayIndicatorView;

        int indicatorWidth = (int) DisplayUtils.dpToPx(this, DisplayUtils.getScale(this) * 400.0f);
        int indicatorHeight = (int) DisplayUtils.dpToPx(this, DisplayUtils.getScale(this) * 48.0f);

        FrameLayout.LayoutParams layoutParamsB = new FrameLayout.LayoutParams(indicatorWidth, indicatorHeight, 49);
        // The indicator is placed 8 scaled dp below the lyrics bar height.
        layoutParamsB.topMargin = (int) DisplayUtils.dpToPx(this, DisplayUtils.getScale(this) * 8.0f) + lyricsBarTopPadding;
        rootLayout.addView(overlayIndicatorView, layoutParamsB);

        this.connectionBadge = new PhoneCountView(this);
        FrameLayout.LayoutParams layoutParamsC = new FrameLayout.LayoutParams(-2, -2, 8388661);
        // The badge is placed 44 scaled dp below the lyrics bar height and 80 scaled dp from the
        // right edge.
        layoutParamsC.topMargin = lyricsBarTopPadding + (int) DisplayUtils.dpToPx(this, DisplayUtils.getScale(this) * 44.0f);
        layoutParamsC.rightMargin = (int) DisplayUtils.dpToPx(this, DisplayUtils.getScale(this) * 80.0f);
        rootLayout.addView(this.connectionBadge, layoutParamsC);

        setContentView(rootLayout);

        // After setContentView, the bar gets a 12 dp top margin and a 16 dp left margin. The
        // subtitle overlay, library panel and scrim are set to fill the parent and be centred, and
        // the bar is brought in front of them.
        LyricsBar lyricsBar2 = this.lyricsBar;
        if (lyricsBar2 != null) {
            lyricsBar2.setLandscape(true);

            FrameLayout.LayoutParams layoutParamsD = (FrameLayout.LayoutParams) this.lyricsBar.getLayoutParams();
            layoutParamsD.topMargin = (int) DisplayUtils.dpToPx(this, DisplayUtils.getScale(this) * 12.0f);
            layoutParamsD.leftMargin = (int) DisplayUtils.dpToPx(this, DisplayUtils.getScale(this) * 16.0f);
            this.lyricsBar.setLayoutParams(layoutParamsD);
            if (this.overlayView != null) {
                this.overlayView.applyPaints();
                FrameLayout.LayoutParams layoutParamsE = (FrameLayout.LayoutParams) this.overlayView.getLayoutParams();
                layoutParamsE.width = -1;
                layoutParamsE.height = -1;
                layoutParamsE.gravity = 17;
                this.overlayView.setLayoutParams(layoutParamsE);
            }
            View view = this.libraryView;
            if (view != null) {
                FrameLayout.LayoutParams layoutParamsF = (FrameLayout.LayoutParams) view.getLayoutParams();
                layoutParamsF.width = -1;
                layoutParamsF.height = -1;
                layoutParamsF.gravity = 17;
                this.libraryView.setLayoutParams(layoutParamsF);
            }
            View view2 = this.scrimView;
            if (view2 != null) {
                FrameLayout.LayoutParams layoutParamsG = (FrameLayout.LayoutParams) view2.getLayoutParams();
                layoutParamsG.width = -1;
                layoutParamsG.height = -1;
                layoutParamsG.gravity = 17;
                this.scrimView.setLayoutParams(layoutParamsG);
            }
            View view3 = this.lyricsBar;
            if (view3 != null) {
                view3.bringToFront();
            }
        }

        // The microphone permission is requested with code 101, and onRequestPermissionsResult
        // starts the mic once it is granted.
        String[] strArr = {"android.permission.RECORD_AUDIO"};

        if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != 0) {
            PermissionRequests.requestPermissions(this, strArr, 101);
        }

        // With no selected song, the overlay is hidden and task kind 4 runs on a new background
        // thread. Otherwise the song loads right away.
        if (intExtra < 0) {
            setOverlayVisible(false);
            if (this.libraryView != null)
                (new Thread(new DelayedPlayerTaskATV(this, 4))).start();
        } else
            loadSong(intExtra, this.databasePath);
    }

    @Override
    public final void onDestroy() {
        // The pending load is cancelled and the executor shut down first, so no LoadTask keeps
        // running while the activity is torn down.
        Future future = this.loadFuture;
        if (future != null) {
            future.cancel(true);
        }
        this.executor.shutdownNow();
        super.onDestroy();
        // Drops every pending uiHandler task, such as the refresh and the search timeout.
        uiHandler.removeCallbacksAndMessages(null);

        // stopPlayback keeps the engine in mic mode 2, so audioPlayer is released again here
        // whenever it is still set.
        stopPlayback();
        // stopInstance is static and stops the shared server instance, not just this activity's
        // reference.
        RemoteBroadcastServer.stopInstance();
        if (this.audioPlayer != null) {
            this.audioPlayer.releaseAll();
            this.audioPlayer = null;
        }
        SlideshowView videoView = this.videoView;
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // A new song loads only when both the song code and the database path are supplied.
        // Otherwise the intent is ignored and current playback goes on.
        int intExtra = intent.getIntExtra("selected_song_code", -1);
        String stringExtra = intent.getStringExtra("mgok_path");
        if (intExtra != -1 && stringExtra != null) {
            this.databasePath = stringExtra;
            loadSong(intExtra, stringExtra);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int i10, String[] strArr, int[] iArr) {

        super.onRequestPermissionsResult(i10, strArr, iArr);
        // A grant result of 0 is PERMISSION_GRANTED. Code 101 matches the microphone request in
        // onCreate, and code 1001 starts voice input in the song list.
        if (i10 == 101 && iArr.length > 0 && iArr[0] == 0) {
            if (this.audioPlayer != null) {
                this.audioPlayer.startMic();
            }
        } else if (i10 == 1001 && iArr.length > 0 && iArr[0] == 0) {
            if (this.songListView != null) {
                this.songListView.startVoiceInput();
            }
        }
    }

    @Override
    public final void onResume() {

        super.onResume();
        // The server is started again on every resume while the remote option is enabled.
        if (this.serverManager != null && AppUtils.isRemoteEnabled(this)) {
            this.serverManager.scheduleStart();
        }

        // Mic mode 2 needs the BassMidiEngine before any song loads, so it is created here,
        // and stopAll keeps it.
        if (AppUtils.getMicMode(this) == 2) {
            if (this.audioPlayer == null)
                this.audioPlayer = new BassMidiEngine(this);
            this.audioPlayer.startMic();
        }

        // applyAudioSettings returns at once when audioPlayer is null, so outside mic mode 2 this
        // only has an effect when an engine already exists.
        applyAudioSettings(this.audioPlayer);
        if (this.karaokeView != null) {
            this.karaokeView.reloadPreferences();
        }
        if (this.visualizerView != null) {
            this.visualizerView.reloadResources();
        }
        if (this.overlayView != null) {
            this.overlayView.applyPaints();
        }
        if (this.libraryView != null) {
            this.libraryView.refreshText();
        }
        // The slideshow is rebuilt from the database path, or from null when there is no path.
        if (this.videoView != null) {
            File file = null;
            String str = this.databasePath;
            if (str != null)
                file = new File(str);
            this.videoView.refresh(file);
        }
        updateConnectionBadge();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Playback stops whenever the activity stops being visible, and the current song is
        // cleared. The queue itself is not touched.
        stopPlayback();
    }

    public int elapsedTicks = 0;

    /**
     * Pushes the stored audio preferences into the engine. Volume preferences are divided by 500,
     * so a stored 500 becomes 1.0 and 250 becomes 0.5. Polyphony is applied only when a MIDI
     * stream is loaded, because a zero handle means there is no stream.
     */
    public final void applyAudioSettings(BassMidiEngine audioChannel) {
        if (audioChannel == null) {
            return;
        }
        audioChannel.setVolume(AudioPrefs.getMasterVolume(this) / 500.0f, AudioPrefs.getMp3MasterVolume(this) / 500.0f);
        int midiPolyphony = AudioPrefs.getMidiPolyphony(this);
        if (audioChannel.midiStream != 0) {
            BASS.BASS_ChannelSetAttribute(audioChannel.midiStream, BASSMIDI.BASS_ATTRIB_MIDI_VOICES, midiPolyphony);
        }
        audioChannel.setChorus(AudioPrefs.getMidiReverb(this));
        audioChannel.setReverb(AudioPrefs.getMidiChorus(this));
        audioChannel.setMpxMode(AudioPrefs.getMpxMode(this));
        audioChannel.setVocalEnabled(AudioPrefs.isVocalEnabled(this));
        audioChannel.applyEffects();
        audioChannel.applyCoreFx();
        audioChannel.applyMicVolume();
        // Any mic mode other than 0 starts the microphone, and mode 0 stops it.
        if (AppUtils.getMicMode(this) != 0) {
            audioChannel.startMic();
        } else {
            audioChannel.stopMic();
        }
        applyMelodyChannel();
    }

    /**
     * Maps melodyIndex 0 to 5 to MIDI channel volumes 0, 25, 51, 76, 102 and 127, in steps of
     * about 25 up to the MIDI maximum of 127, and any other index gives 0. The channel is the
     * stored melody_channel preference minus one, so the default of 1 targets channel 0. The bank
     * index is stored even without a stream, and the volume event is sent only while a MIDI stream
     * is loaded.
     */
    public final void applyMelodyChannel() {
        int i10;
        String[] strArr = AudioPrefs.CHANNEL_MODES;
        int i11 = getSharedPreferences("audio_settings", 0).getInt("melody_channel", 1) - 1;
        int i12 = this.melodyIndex;
        if (i12 == 1) {
            i10 = 25;
        } else if (i12 == 2) {
            i10 = 51;
        } else if (i12 == 3) {
            i10 = 76;
        } else if (i12 == 4) {
            i10 = 102;
        } else {
            i10 = i12 == 5 ? 127 : 0;
        }
        BassMidiEngine audioChannel = this.audioPlayer;
        if (audioChannel != null) {
            audioChannel.bankIndex = i11;
            if (audioChannel.midiStream != 0) {
                BASSMIDI.BASS_MIDI_StreamEvent(audioChannel.midiStream, i11, BASSMIDI.MIDI_EVENT_VOLUME, i10);
            }
        }
    }

    /**
     * Stops fully: playback and song state are cleared, the karaoke view is hidden, and the
     * song-number panel gets the loaded library and is shown.
     */
    public final void resetToLibrary() {
        stopPlayback();
        setOverlayVisible(false);
        SongNumberInputView songNumberInputView = this.libraryView;
        if (songNumberInputView != null) {
            songNumberInputView.setLibrary(this.songLibrary);
            this.libraryView.show();
        }
        updateConnectionBadge();
    }

    /**
     * The lyrics bar's visibility depends only on whether the queue holds songs or digits are
     * being typed, not on the argument. This method only ever hides the subtitle overlay and never
     * shows it.
     */
    public final void setOverlayVisible(boolean z10) {
        if (this.karaokeView != null) {
            this.karaokeView.setVisibility(z10 ? 0 : 8);
        }
        if (this.lyricsBar != null) {
            boolean show = (this.songQueue != null && !this.songQueue.isEmpty()) || !this.searchDigits.isEmpty();
            this.lyricsBar.setVisibility(show ? 0 : 8);
        }
        if (!z10) {
            if (this.overlayView != null) {
                this.overlayView.setVisible(false);
            }
        }
        updateConnectionBadge();
    }

    /**
     * Calls stopAll and also clears the song identity and the lyrics state, and the lyrics bar
     * then shows the next queued song, if there is one. stopAll drops every pending uiHandler
     * task, so a fresh refresh is scheduled at the end.
     */
    public final void stopPlayback() {
        stopAll();
        this.selectedSongCode = -1;
        this.currentTitle = "";
        this.currentArtist = "";
        this.currentSong = null;
        this.songJson = null;
        this.lyricsState.reset();
        LyricsBar lyricsBar = this.lyricsBar;
        if (lyricsBar != null) {
            lyricsBar.setCurrentSong("", "", "");
            if (this.songQueue == null || this.songQueue.isEmpty()) {
                this.lyricsBar.setQueuedSong("", "", "");
            } else {
                CacheEntryMetadata songEntry = this.songQueue.next().song;
                this.lyricsBar.setQueuedSong(String.valueOf(songEntry.request.code), songEntry.request.title, songEntry.url);
            }
            this.lyricsBar.setInputText("", "", "");
        }
        scheduleRefresh();
    }

    /**
     * Advances the engine's mpx mode through 0 to 3, wrapping 3 back to 0, and shows the
     * CHANNEL_MODES label for the new mode. Nothing happens without an engine.
     */
    public final void cycleMpxMode() {
        BassMidiEngine audioChannel = this.audioPlayer;
        if (audioChannel == null) {
            return;
        }
        int n7 = (audioChannel.mpxMode + 1) % 4;
        audioChannel.setMpxMode(n7);
        if (this.broadcaster != null) {
            this.broadcaster.show(7, n7, AudioPrefs.CHANNEL_MODES[n7]);
        }
        scheduleRefresh();
    }

    /**
     * Pending UI tasks and the frame callback are removed first, before the streams are stopped
     * and released below.
     */
    public final void stopAll() {
        this.uiHandler.removeCallbacksAndMessages(null);
        Choreographer.getInstance().removeFrameCallback(this.frameCallback);
        this.mainHandler.removeCallbacks(this.clearOverlayTask);
        if (this.midiController != null) {
            // Streams are stopped through the controller's engine, skipping zero handles. The
            // controller is then dropped, so enqueueSong and enqueueSongFirst treat playback as
            // idle and start the next song.
            BassMidiEngine audioChannel = (BassMidiEngine) this.midiController.engine;
            if (audioChannel != null) {
                if (audioChannel.mp3Stream != 0) {
                    BASS.BASS_ChannelStop(audioChannel.mp3Stream);
                }
                if (audioChannel.midiStream != 0) {
                    BASS.BASS_ChannelStop(audioChannel.midiStream);
                }
            }
            this.midiController = null;
        }
        // In mic mode 2 the BassMidiEngine is kept alive and only its MIDI and MP3 streams
        // are unloaded, because the microphone runs in that mode. In any other mode the channel is
        // released and the field cleared.
        if (this.audioPlayer != null) {
            if (AppUtils.getMicMode(this) == 2) {
                this.audioPlayer.unloadMidi();
                this.audioPlayer.unloadMp3();
            } else {
                this.audioPlayer.releaseAll();
                this.audioPlayer = null;
            }
        }
        // Per-song track state is reset, and autoPlay goes back to true.
        this.queueIds = null;
        this.playCount = 0;
        this.autoPlay = true;
        this.activeTrack = -1;
        this.tracks = null;
        this.trackOffset = 0;
        // The visual layers are cleared: lyric lines are advanced, the subtitle and countdown are
        // hidden, the interlude is turned off and the slideshow is reloaded.
        if (this.karaokeView != null) {
            this.karaokeView.advanceLines();
        }
        LyricView subtitleView = this.overlayView;
        if (subtitleView != null) {
            subtitleView.setVisible(false);
        }
        LyricCountdownView scoreOverlay = this.visualizerView;
        if (scoreOverlay != null) {
            scoreOverlay.setCountdown(false, 0, 0.0d, null, null);
        }
        InterludeView indicatorController = this.scrimView;
        if (indicatorController != null) {
            indicatorController.setShowing(false);
        }
        SlideshowView progressBar2 = this.videoView;
        if (progressBar2 != null) {
            progressBar2.reload();
        }
    }

    /**
     * Works like enqueueSong, except the entry goes to the front through enqueueFirst. Any digit
     * search in progress is abandoned, the queue picker is refreshed if it is open, and playback
     * starts at once when nothing is playing.
     */
    public final void enqueueSongFirst(CacheEntryMetadata songEntry) {

        searchDigits = "";
        uiHandler.removeCallbacks(this.searchTimeoutTask);

        if (lyricsBar != null) {
            lyricsBar.setInputText("", "", "");
        }

        this.songQueue.enqueueFirst(songEntry);
        updateQueueDisplay();
        scheduleRefresh();

        updateConnectionBadge();
        if (this.songPickerView != null && this.songPickerView.isShowing()) {
            this.songPickerView.setSongs(getQueuedSongs());
        }

        if (this.midiController == null || this.midiController.isStopped()) {
            this.playNextInQueue();
        }
    }

    /**
     * Appends an entry and clears the search state, then refreshes the queue displays. It calls
     * playNextInQueue when there is no controller or the current one has stopped, so a song queued
     * while idle plays at once.
     */
    public final void enqueueSong(CacheEntryMetadata songEntry) {
        searchDigits = "";

        uiHandler.removeCallbacks(searchTimeoutTask);
        if (lyricsBar != null)
            lyricsBar.setInputText("", "", "");
        this.songQueue.enqueue(songEntry);
        updateQueueDisplay();

        this.scheduleRefresh();
        this.updateConnectionBadge();

        if (this.songPickerView != null && this.songPickerView.isShowing()) {
            this.songPickerView.setSongs(this.getQueuedSongs());
        }

        if (this.midiController == null || this.midiController.isStopped()) {
            this.playNextInQueue();
        }
    }

    /**
     * Shows the queue's song codes as strings in the bar, then the next entry's code, title and
     * url. It applies the same visibility rule as setOverlayVisible.
     */
    public final void updateQueueDisplay() {
        if (this.lyricsBar == null) {
            return;
        }

        ArrayList arrayList = new ArrayList();
        for (CacheEntryMetadata songEntry : (ArrayList<CacheEntryMetadata>) this.getQueuedSongs()) {
            arrayList.add(String.valueOf(songEntry.request.code));
        }
        this.lyricsBar.setQueue(arrayList, arrayList.size());

        if (this.songQueue == null || this.songQueue.isEmpty()) {
            this.lyricsBar.setQueuedSong("", "", "");
        } else {
            CacheEntryMetadata entry = this.songQueue.next().song;
            this.lyricsBar.setQueuedSong(String.valueOf(entry.request.code), entry.request.title, entry.url);
        }

        boolean show = (this.songQueue != null && !this.songQueue.isEmpty()) || !this.searchDigits.isEmpty();
        this.lyricsBar.setVisibility(show ? 0 : 8);
    }

    /**
     * loadFuture holds the last submitted load so it can be cancelled. loadToken is volatile, so a
     * value written on the main thread is visible to other threads.
     */
    public Future loadFuture;
    public volatile int loadToken = 0;
    /**
     * One worker thread runs the loads one after another, in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Resets pitch and tempo, stops everything and cancels the previous load with interruption,
     * then submits a new LoadTask. Each call takes a new token through ++loadToken, so two quick
     * calls submit tokens n+1 and n+2 and the later task carries the larger token.
     */
    public final void loadSong(int songCode, String path) {

        this.pitchOffset = 0;
        this.tempoOffset = 0;
        if (this.karaokeView != null) {
            this.karaokeView.pickRandomAccent();
        }
        if (this.statusView != null) {
            this.statusView.dismiss(false);
        }
        this.stopAll();
        if (loadFuture != null) {
            loadFuture.cancel(true);
        }
        int thisToken = ++loadToken;
        loadFuture = executor.submit(new LoadTask(thisToken, songCode, 1, this, path));
    }

    /**
     * If the song list is open, this hides it and goes back to the library panel. Otherwise it
     * hides the library panel as INVISIBLE (4), fills the list from the loaded library and shows
     * it. If the library is not loaded yet, task kind 3 runs on a new thread instead.
     */
    public final void toggleSongList() {
        if (this.songListView == null) return;
        if (this.songListView.isShowing()) {
            this.songListView.hide();
            this.showLibraryView();
            this.updateConnectionBadge();
        } else {
            if (this.libraryView != null && this.libraryView.isShowing()) {
                this.libraryView.setVisibility(4);
            }
            if (this.songLibrary != null) {
                this.songListView.setIdleMode(this.selectedSongCode < 0);
                this.songListView.setSongs(this.songLibrary.songs);
                this.songListView.show();
                this.updateConnectionBadge();
            } else if (this.databasePath != null) {
                (new Thread(new DelayedPlayerTaskATV(this, 3))).start();
            }
        }
    }

    /**
     * Parses the code and returns the first library entry with that number. Returns null for a
     * missing library, a null code, non-numeric text or no match.
     */
    public final CacheEntryMetadata findSongByCode(String songCode) {
        if (this.songLibrary != null && songCode != null) {
            try {
                int parsed = Integer.parseInt(songCode);

                for (CacheEntryMetadata song : (ArrayList<CacheEntryMetadata>) this.songLibrary.songs) {
                    if (song.request.code == parsed) {
                        return song;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Clears the search entry and loads the song at once, without adding it to the queue. Nothing
     * loads when databasePath is null.
     */
    public final void playSongEntry(CacheEntryMetadata songEntry) {
        this.searchDigits = "";
        this.uiHandler.removeCallbacks(this.searchTimeoutTask);
        if (this.lyricsBar != null) {
            this.lyricsBar.setInputText("", "", "");
        }
        if (this.databasePath != null) {
            this.loadSong(songEntry.request.code, this.databasePath);
        }
        this.updateConnectionBadge();
    }

    /**
     * Works like findSongByCode, but on a match it also cancels the search timeout, clears and
     * hides the library panel, and plays the song at once. Text that does not parse leaves parsed
     * at -1 and returns early, and so does the text "-1" itself.
     */
    public final void selectSongByCode(String songCode) {
        if (this.songLibrary == null || songCode == null || songCode.isEmpty()) {
            return;
        }

        int parsed = -1;

        try {
            parsed = Integer.parseInt(songCode);
        } catch (Exception ignored) {
        }

        if (parsed == -1) {
            return;
        }

        CacheEntryMetadata match = null;

        for (CacheEntryMetadata song : (ArrayList<CacheEntryMetadata>) this.songLibrary.songs) {
            if (song.request.code == parsed) {
                match = song;
                break;
            }
        }

        if (match != null) {
            this.uiHandler.removeCallbacks(this.searchTimeoutTask);
            this.searchDigits = "";
            if (this.lyricsBar != null) {
                this.lyricsBar.setInputText("", "", "");
            }
            if (this.libraryView != null) {
                this.libraryView.clearInput();
                this.libraryView.hide();
            }
            this.playSongEntry(match);
        }
    }

    /**
     * With a controller, this toggles between paused and playing. Resuming calls the engine's play
     * and restarts the current background video, while pausing pauses both BASS streams and that
     * video. The indicator shows kind 6 with 1 for playing and 0 for paused.
     */
    public final void togglePlayPause() {
        String songCode;
        if (this.midiController != null) {
            if (this.midiController.isPaused()) {
                BassMidiEngine audioChannel = (BassMidiEngine) this.midiController.engine;
                if (audioChannel != null) {
                    audioChannel.play();
                }
                SlideshowView progressBar2 = this.videoView;
                if (progressBar2 != null) {
                    VideoView[] views = progressBar2.videoViews;
                    if (views != null) {
                        // The current video index is checked against the array bounds before it is
                        // used.
                        int index = progressBar2.currentIndex;
                        if (index >= 0 && index < views.length) {
                            VideoView view = views[index];
                            if (view != null && !view.isPlaying()) {
                                view.start();
                            }
                        }
                    }
                }

                if (this.broadcaster != null) {
                    this.broadcaster.show(6, 1, "");
                }
            } else {
                BassMidiEngine audioChannel = (BassMidiEngine) this.midiController.engine;
                if (audioChannel != null) {
                    if (audioChannel.mp3Stream != 0) {
                        BASS.BASS_ChannelPause(audioChannel.mp3Stream);
                    }

                    if (audioChannel.midiStream != 0) {
                        BASS.BASS_ChannelPause(audioChannel.midiStream);
                    }
                }

                SlideshowView progressBar2 = this.videoView;
                if (progressBar2 != null) {
                    VideoView[] views = progressBar2.videoViews;
                    if (views != null) {
                        int index = progressBar2.currentIndex;
                        if (index >= 0 && index < views.length) {
                            VideoView view = views[index];
                            if (view != null && view.isPlaying()) {
                                view.pause();
                            }
                        }
                    }
                }

                if (this.broadcaster != null) {
                    this.broadcaster.show(6, 0, "");
                }
            }

            this.scheduleRefresh();
            return;
        }

        // With no controller, play works as confirm: typed digits come first, then the library
        // panel's current entry, then the next queued song.
        songCode = this.searchDigits;
        if (songCode == null || songCode.isEmpty()) {
            SongNumberInputView songNumberInputView = this.libraryView;
            if (songNumberInputView != null && songNumberInputView.isShowing()) {
                songCode = this.libraryView.getCurrentEntry();
            }
        }

        if (songCode != null && !songCode.isEmpty()) {
            selectSongByCode(songCode);
            return;
        }

        if (this.songQueue != null && !this.songQueue.isEmpty()) {
            playNextInQueue();
        }
    }

    /**
     * Loads the queue's current entry, refreshing the bar and the open picker before the load
     * starts. Nothing happens with an empty queue.
     */
    public final void playNextInQueue() {
        if (this.songQueue != null && !this.songQueue.isEmpty()) {
            CacheEntryMetadata song = this.songQueue.current().song;
            this.updateQueueDisplay();

            this.scheduleRefresh();
            if (this.songPickerView != null && this.songPickerView.isShowing()) {
                this.songPickerView.setSongs(this.getQueuedSongs());
            }

            if (this.databasePath != null) {
                this.loadSong(song.request.code, databasePath);
            }
            this.updateConnectionBadge();
        }
    }

    public final void updateConnectionBadge() {
        // Skipped while the activity is finishing or destroyed.
        if (this.connectionBadge != null && !this.isFinishing() && !this.isDestroyed()) {
            boolean isTelevision = AppUtils.isRemoteEnabled(this);
            int orientation = this.getResources().getConfiguration().orientation;
            // The badge shows only with the remote enabled, in landscape, and only while the song list,
            // queue picker and subtitle overlay are all hidden.
            if (isTelevision && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // serverManager is fetched again from the shared instance with the current port on
                // each call.
                this.serverManager = RemoteBroadcastServer.getInstance(AppUtils.getRemotePort(this));
                if ((this.songListView == null || !this.songListView.isShowing()) && (this.songPickerView == null || !this.songPickerView.isShowing()) && (this.overlayView == null || !this.overlayView.visible)) {
                    this.connectionBadge.setVisibility(View.VISIBLE);
                    this.connectionBadge.bringToFront();
                    if (this.serverManager != null) {
                        PhoneCountView phoneCountView = this.connectionBadge;
                        RemoteBroadcastServer serverManager = this.serverManager;
                        boolean z10 = serverManager.running;
                        int size = 0;

                        // If reading the connection list fails, the badge shows 0 connections
                        // instead of being hidden.
                        try {
                            size = serverManager.getConnections().size();
                        } catch (Exception ignored) {
                        }

                        phoneCountView.updateState(size, z10);
                    }
                    return;
                }
                this.connectionBadge.setVisibility(View.GONE);
                return;
            }
            this.connectionBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the direction to the pitch offset and clamps it to -8..8, so at 8 another +1 stays 8.
     * The controller gets the clamped value, and the indicator shows kind 1 with it.
     */
    public final void shiftPitch(int direction) {
        this.pitchOffset += direction;
        if (this.pitchOffset < -8) {
            this.pitchOffset = -8;
        }
        if (this.pitchOffset > 8) {
            this.pitchOffset = 8;
        }
        if (this.midiController != null) {
            this.midiController.setKeyShift(this.pitchOffset);
        }
        if (this.broadcaster != null) {
            this.broadcaster.show(1, this.pitchOffset, "");
        }
    }

    /**
     * Applies the same clamp to tempo. The background video speed follows
     * MidiController.tempoFactor for the same offset, but only while a controller exists.
     */
    public final void shiftTempo(int direction) {
        this.tempoOffset += direction;
        if (this.tempoOffset < -8) {
            this.tempoOffset = -8;
        }

        if (this.tempoOffset > 8) {
            this.tempoOffset = 8;
        }

        if (this.midiController != null) {
            this.midiController.setTempoShift(this.tempoOffset);
            if (this.videoView != null) {
                this.videoView.setPlaybackSpeed((float) MidiController.tempoFactor(this.tempoOffset));
            }
        }
        if (this.broadcaster != null) {
            this.broadcaster.show(2, this.tempoOffset, "");
        }
    }

    public final DelayedPlayerTaskATV refreshTask = new DelayedPlayerTaskATV(this, 1);

    /**
     * Debounced: each call cancels the pending refresh and posts a new one 100 ms out. Calls at 0,
     * 50 and 90 ms therefore give a single refresh at about 190 ms.
     */
    public final void scheduleRefresh() {
        uiHandler.removeCallbacks(refreshTask);
        uiHandler.postDelayed(refreshTask, 100L);
    }

    /**
     * stopAll removes this callback from the Choreographer.
     */
    public final PlaybackFrameCallback frameCallback = new PlaybackFrameCallback(this, 1);

    /**
     * Frames the text as one byte 0x08 followed by its UTF-8 bytes, so "hi" becomes 3 bytes.
     * Nothing is sent without a server.
     */
    public final void broadcastMessage(String msg) {
        if (this.serverManager == null) return;
        byte[] bytes = msg.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocate(bytes.length + 1);
        buffer.put((byte) 0x08);
        buffer.put(bytes);
        this.serverManager.broadcast(buffer.array());
    }

    /**
     * Sends an interlude_update only when the state changes. While shown, the text names the next
     * queued title, or "Enjoy Singing!" when the queue is empty, and while hidden the text is
     * empty. The stored state is updated before the JSON is built, so it is kept even if building
     * or sending fails.
     */
    public final void broadcastInterlude(boolean shown) {
        if (this.serverManager != null && shown != this.interludeShown) {
            this.interludeShown = shown;
            try {
                JSONObject object = new JSONObject();
                object.put("type", "interlude_update");
                object.put("state", shown);
                String text = "";
                if (shown) {
                    text = this.songQueue != null && !this.songQueue.isEmpty() ? "Next: " + this.songQueue.next().song.request.title : "Enjoy Singing!";
                }
                object.put("text", text);
                this.serverManager.broadcastState(object);
            } catch (Exception e) {
                Log.e("PlayerActivityATV", "Error broadcasting interlude", e);
            }
        }
    }

    /**
     * Returns the first track whose lineIndex equals the channel. The list's first track matches
     * only when its lineIndex is not 0, so for channel 0 a leading track with lineIndex 0 is
     * skipped and a later one can match. Returns null when tracks is null or nothing matches.
     */
    public final MidiTrack findTrackByChannel(int channel) {
        if (this.tracks == null) {
            return null;
        }
        for (MidiTrack checkTrack : (List<MidiTrack>) tracks) {
            if (checkTrack.lineIndex == channel && (checkTrack != tracks.get(0) || checkTrack.lineIndex != 0)) {
                return checkTrack;
            }
        }
        return null;
    }

    /**
     * Looks up the typed number in the library and shows it with the entry's title and url, or
     * with empty labels when the number is unknown. The timeout is cancelled first and posted
     * again for 5000 ms, so it counts from the last change.
     */
    public final void updateSearchDisplay() {
        int songCode;
        Handler handler = uiHandler;
        handler.removeCallbacks(this.searchTimeoutTask);
        String text = "";
        String rawLabel = "";

        if (this.songLibrary != null && !this.searchDigits.isEmpty()) {
            songCode = -1;

            try {
                songCode = Integer.parseInt(this.searchDigits);
            } catch (Exception ignored) {
            }

            if (songCode != -1) {
                for (CacheEntryMetadata song : (ArrayList<CacheEntryMetadata>) this.songLibrary.songs) {
                    if (song.request.code == songCode) {
                        text = song.request.title;
                        rawLabel = song.url;
                        break;
                    }
                }
            }
        }

        if (this.lyricsBar != null) {
            this.lyricsBar.setInputText(this.searchDigits, text, rawLabel);
            this.updateQueueDisplay();
        }

        handler.postDelayed(this.searchTimeoutTask, 5000L);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Keys go first to the visible action overlay, then the song list, the queue picker and
        // the library panel, and each one consumes a key it handles. Digit entry comes next, then
        // the media and function keys on key down, and Back last.
        int keyCode = keyEvent.getKeyCode();
        int action = keyEvent.getAction();
        if (this.controlsView != null && this.controlsView.getVisibility() == View.VISIBLE && this.controlsView.dispatchKeyEvent(keyEvent)) {
            return true;
        }
        if (this.songListView != null && this.songListView.isShowing() && this.songListView.dispatchKeyEvent(keyEvent)) {
            return true;
        }
        if (this.songPickerView != null && this.songPickerView.isShowing() && this.songPickerView.dispatchKeyEvent(keyEvent)) {
            return true;
        }
        if (this.libraryView != null && this.libraryView.isShowing() && this.libraryView.dispatchKeyEvent(keyEvent)) {
            // Remembers the key so that its up event is consumed too.
            if (action == KeyEvent.ACTION_DOWN) {
                this.pressedKey = keyCode;
            }
            return true;
        }
        boolean isDigit = keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9;
        boolean isEnter = keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
        boolean isDelete = keyCode == KeyEvent.KEYCODE_DEL;
        boolean isBack = keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE;
        if (action == KeyEvent.ACTION_DOWN) {
            // While a number is being typed, digits, Enter, Delete and Back edit or confirm it and
            // are always consumed, so they don't trigger their usual actions.
            if (!this.searchDigits.isEmpty() && (isDigit || isEnter || isDelete || isBack)) {
                this.pressedKey = keyCode;
                if (isDigit) {
                    // KEYCODE_0 is 7 and the digit codes run in order, so subtracting 7 gives the
                    // digit; KEYCODE_5, which is 12, gives 5.
                    this.appendDigit(keyCode - 7);
                } else if (isEnter) {
                    // Enter adds the matched song to the queue rather than playing it, and with no
                    // match the digits stay on screen.
                    if (this.songLibrary != null && !this.searchDigits.isEmpty()) {
                        int parsed = -1;

                        try {
                            parsed = Integer.parseInt(this.searchDigits);
                        } catch (Exception e) {
                        }

                        if (parsed != -1) {
                            CacheEntryMetadata match = null;
                            for (CacheEntryMetadata song : (ArrayList<CacheEntryMetadata>) this.songLibrary.songs) {
                                if (song.request.code == parsed) {
                                    match = song;
                                    break;
                                }
                            }
                            if (match != null) {
                                this.uiHandler.removeCallbacks(this.searchTimeoutTask);
                                this.searchDigits = "";
                                if (this.lyricsBar != null) {
                                    this.lyricsBar.setInputText("", "", "");
                                }
                                this.enqueueSong(match);
                            }
                            return true;
                        }
                    }
                } else if (isDelete) {
                    // searchDigits is non-empty on this path, so dropping its last character stays
                    // in range.
                    this.searchDigits = this.searchDigits.substring(0, this.searchDigits.length() - 1);
                    this.updateSearchDisplay();
                } else if (isBack) {
                    this.searchDigits = "";
                    this.updateSearchDisplay();
                }
                return true;
            }
            // With no number in progress, a digit starts a new one.
            if (isDigit) {
                this.pressedKey = keyCode;
                this.appendDigit(keyCode - 7);
                return true;
            }
        } else if (action == KeyEvent.ACTION_UP && keyCode == this.pressedKey) {
            // The up event of a consumed down is swallowed, and the stored key is cleared.
            this.pressedKey = -1;
            return true;
        }

        // Remote actions fire on key down only. Up and down change pitch, left, right, rewind and
        // fast-forward change tempo, and previous and next call skipSong.
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    this.togglePlayPause();
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    this.shiftPitch(1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    this.shiftPitch(-1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    this.shiftTempo(-1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    this.shiftTempo(1);
                    return true;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    this.resetToLibrary();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    this.skipSong(1);
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    this.skipSong(-1);
                    return true;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    this.shiftTempo(-1);
                    return true;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    this.shiftTempo(1);
                    return true;
                case KeyEvent.KEYCODE_F1:
                case KeyEvent.KEYCODE_PROG_RED:
                    this.toggleSongList();
                    return true;
                case KeyEvent.KEYCODE_F2:
                case KeyEvent.KEYCODE_PROG_GREEN:
                    // Cycles melodyIndex through 0 to 5, wrapping 5 back to 0, which sets the
                    // melody volume to 0.
                    this.melodyIndex = (this.melodyIndex + 1) % 6;
                    this.applyMelodyChannel();
                    if (this.broadcaster != null) {
                        this.broadcaster.show(3, this.melodyIndex, "");
                    }
                    return true;
                case KeyEvent.KEYCODE_F3:
                    this.shiftPitch(-1);
                    return true;
                case KeyEvent.KEYCODE_F4:
                    this.shiftPitch(1);
                    return true;
                case KeyEvent.KEYCODE_F5:
                    this.shiftTempo(-1);
                    return true;
                case KeyEvent.KEYCODE_F6:
                    this.shiftTempo(1);
                    return true;
                case KeyEvent.KEYCODE_F7:
                case KeyEvent.KEYCODE_PROG_YELLOW:
                    this.cycleCameraMode();
                    return true;
                case KeyEvent.KEYCODE_F8:
                    // F8 toggles the queue picker. When opening it, idle mode is set when no song
                    // is selected, the picker is filled with the queued songs and a focus request
                    // is posted to its content view.
                    ControlBar picker = this.songPickerView;
                    if (picker != null) {
                        if (picker.isShowing()) {
                            picker.hide();
                        } else {
                            picker.setIdleMode(this.selectedSongCode < 0);
                            picker.setSongs(getQueuedSongs());
                            picker.setVisibility(0);
                            picker.contentView.post(new FocusRunnable(picker, 0));
                        }
                    }
                    return true;
                case KeyEvent.KEYCODE_PROG_BLUE:
                    this.cycleMpxMode();
                    return true;
            }
        }
        // Back with nothing being typed asks for confirmation before leaving, because quitting
        // drops the reserved queue. The event is consumed on both down and up.
        if (isBack) {
            if (action == KeyEvent.ACTION_DOWN) {
                new AlertDialog.Builder(this).setTitle("Exit Karaoke")
                        .setMessage("Do you want to exit the player? You will\nlose all of your reserved song queues!")
                        .setPositiveButton("OK", new CancelButtonListener(2, this)).setNegativeButton("Cancel", null).show();
            }
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Advances the background source one step and saves it. From type 0 "AUTO" it moves to the
     * video folder (path ""), then through each listed background video, then photos (type 1),
     * then USB cameras (type 2). Each step skips sources that aren't available, and when none
     * remain it falls back to type 0 with "AUTO".
     */
    public final void cycleCameraMode() {
        int cameraMode = CameraFacingResolver.getBackgroundType(this);
        int cameraUsbDeviceId = CameraFacingResolver.getCameraIndex(this);
        String cameraSelection = CameraFacingResolver.getBackgroundPath(this);
        ArrayList cameraIds = CameraFacingResolver.listBackgroundVideos(this, this.databasePath);
        ArrayList usbDeviceIds = CameraFacingResolver.listCameras(this);
        boolean videoAvailable = CameraFacingResolver.hasVideo(CameraFacingResolver.getVideoDir(this, this.databasePath));
        boolean photoAvailable = CameraFacingResolver.hasPhoto(CameraFacingResolver.getPhotoDir(this, this.databasePath));
        String text = "AUTO";

        if (cameraMode == 0) {
            if ("AUTO".equalsIgnoreCase(cameraSelection)) {
                if (videoAvailable) {
                    CameraFacingResolver.setBackgroundPath(this, "");
                    text = "Video";
                } else if (!cameraIds.isEmpty()) {
                    CameraFacingResolver.setBackgroundPath(this, (String) cameraIds.get(0));
                    text = (String) cameraIds.get(0);
                } else if (photoAvailable) {
                    // From "AUTO" the path is left as it is when switching to photos, while from a
                    // listed video the path is cleared.
                    CameraFacingResolver.setBackgroundType(this, 1);
                    text = "Photo";
                } else if (!usbDeviceIds.isEmpty()) {
                    cameraUsbDeviceId = ((Integer) usbDeviceIds.get(0)).intValue();

                    CameraFacingResolver.setBackgroundType(this, 2);
                    CameraFacingResolver.setCameraIndex(this, cameraUsbDeviceId);
                    text = cameraName(cameraUsbDeviceId);
                } else {
                    CameraFacingResolver.setBackgroundType(this, 0);
                    CameraFacingResolver.setBackgroundPath(this, "AUTO");
                }
            } else if (cameraSelection.isEmpty()) {
                if (!cameraIds.isEmpty()) {
                    CameraFacingResolver.setBackgroundPath(this, (String) cameraIds.get(0));
                    text = (String) cameraIds.get(0);
                } else if (photoAvailable) {
                    CameraFacingResolver.setBackgroundType(this, 1);
                    text = "Photo";
                } else if (!usbDeviceIds.isEmpty()) {
                    cameraUsbDeviceId = ((Integer) usbDeviceIds.get(0)).intValue();

                    CameraFacingResolver.setBackgroundType(this, 2);
                    CameraFacingResolver.setCameraIndex(this, cameraUsbDeviceId);
                    text = cameraName(cameraUsbDeviceId);
                } else {
                    CameraFacingResolver.setBackgroundType(this, 0);
                    CameraFacingResolver.setBackgroundPath(this, "AUTO");
                }
            } else {
                // A path not found in the list gives index -1, and the last path has no successor;
                // both cases move on to photos.
                int findIndex = cameraIds.indexOf(cameraSelection);

                if (findIndex >= 0 && findIndex < cameraIds.size() - 1) {
                    text = (String) cameraIds.get(findIndex + 1);
                    CameraFacingResolver.setBackgroundPath(this, text);
                } else if (photoAvailable) {
                    CameraFacingResolver.setBackgroundType(this, 1);
                    CameraFacingResolver.setBackgroundPath(this, "");
                    text = "Photo";
                } else if (!usbDeviceIds.isEmpty()) {
                    cameraUsbDeviceId = ((Integer) usbDeviceIds.get(0)).intValue();

                    CameraFacingResolver.setBackgroundType(this, 2);
                    CameraFacingResolver.setCameraIndex(this, cameraUsbDeviceId);
                    text = cameraName(cameraUsbDeviceId);
                } else {
                    CameraFacingResolver.setBackgroundType(this, 0);
                    CameraFacingResolver.setBackgroundPath(this, "AUTO");
                }
            }
        } else if (cameraMode == 1) {
            if (!usbDeviceIds.isEmpty()) {
                cameraUsbDeviceId = ((Integer) usbDeviceIds.get(0)).intValue();

                CameraFacingResolver.setBackgroundType(this, 2);
                CameraFacingResolver.setCameraIndex(this, cameraUsbDeviceId);
                text = cameraName(cameraUsbDeviceId);
            } else {
                CameraFacingResolver.setBackgroundType(this, 0);
                CameraFacingResolver.setBackgroundPath(this, "AUTO");
            }
        } else if (cameraMode == 2) {
            // Camera ids advance in list order. With ids [0, 2] and current id 0, the next is 2,
            // labelled "Camera USB", and from 2 the cycle goes back to AUTO. An id missing from
            // the list also goes back to AUTO.
            int findIndex2 = usbDeviceIds.indexOf(cameraUsbDeviceId);
            if (findIndex2 >= 0 && findIndex2 < usbDeviceIds.size() - 1) {
                cameraUsbDeviceId = ((Integer) usbDeviceIds.get(findIndex2 + 1)).intValue();
                CameraFacingResolver.setCameraIndex(this, cameraUsbDeviceId);
                text = cameraName(cameraUsbDeviceId);
            } else {
                CameraFacingResolver.setBackgroundType(this, 0);
                CameraFacingResolver.setBackgroundPath(this, "AUTO");
            }
        } else {

            // Any unknown type resets to AUTO.
            CameraFacingResolver.setBackgroundType(this, 0);
            CameraFacingResolver.setBackgroundPath(this, "AUTO");
        }

        // The slideshow rebuilds from the saved choice, and the indicator shows kind 4 with the
        // new label, which stays "AUTO" when the cycle wrapped around.
        if (this.videoView != null) {
            SlideshowView progressBar2 = this.videoView;

            File progressBar3 = this.databasePath != null ? new File(this.databasePath) : null;
            progressBar2.refresh(progressBar3);
        }

        if (this.broadcaster != null) {
            this.broadcaster.show(4, 0, text);
        }

    }

}
