/*
 * Runs the full-screen karaoke player. It builds a stack of background, lyric, status and control
 * views inside one FrameLayout, then loads songs by code on a single background executor and plays
 * them through BASS and BASSMIDI using a MidiController and a BassMidiEngine. Song codes come from
 * the launching Intent, typed digits, media and function keys, the on-screen panels and a remote
 * broadcast server, and most of these routes end in playSong. playSong clears per-song state
 * through releaseEngine before it submits a LoadTask tagged with a fresh loadGeneration. A queue
 * shared through the Application holds reserved songs, and most state changes end in
 * scheduleRefresh or updateOverlay so the views keep up.
 */
package com.mivotro.android;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Rational;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSMIDI;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActionOverlay;
import unnamed.ActivityCommandHandler;
import unnamed.AppUtils;
import unnamed.AudioPrefs;
import unnamed.BaseActivity2;
import unnamed.BassMidiEngine;
import unnamed.CacheEntryMetadata;
import unnamed.CameraFacingResolver;
import unnamed.ControlBar;
import unnamed.DisplayUtils;
import unnamed.EventDispatcher;
import unnamed.DialogClickListener2;
import unnamed.EventQueue;
import unnamed.ConversionUtils;
import unnamed.InterludeView;
import unnamed.KeypadView;
import unnamed.LineCache;
import unnamed.LoadTask;
import unnamed.LyricCountdownView;
import unnamed.LyricView;
import unnamed.LyricView2;
import unnamed.LyricLine;
import unnamed.LyricWord;
import unnamed.LyricsBar;
import unnamed.MessageRunnable;
import unnamed.MidiController;
import unnamed.MidiTrack;
import unnamed.MusicControlView;
import unnamed.OverlayIndicatorView;
import unnamed.OverlayView;
import unnamed.PermissionRequests;
import unnamed.PhoneCountView;
import unnamed.PlaybackFrameCallback;
import unnamed.PlayerActionTask;
import unnamed.PlayerControls;
import unnamed.QueueItem;
import unnamed.RemoteBroadcastServer;
import unnamed.RemoteButtonListener;
import unnamed.BadgeView;
import unnamed.ScoreScreenView;
import unnamed.SlideshowTask;
import unnamed.SlideshowView;
import unnamed.SongInfo;
import unnamed.SongLibraryLoader;
import unnamed.SongNumberInputView;
import unnamed.SwitchToggleListener;
import unnamed.TaskRunnable;
import unnamed.TempoSegment;
import unnamed.TransportBar;
import unnamed.ValueClickListener;
import unnamed.VoiceSearchView;
import unnamed.WindowHelper;

/**
 * Every view and playback field is public, and helpers such as ActivityCommandHandler,
 * PlayerActionTask, LoadTask and TaskRunnable are built with this activity as an argument. Their
 * code therefore shares these fields with the methods below. Treat a field change here as visible
 * to all of those helpers, and keep UI work on the main thread.
 */
public class PlayerActivity extends BaseActivity2 {

    /**
     * Request code used both by onCreate and by toggleRecording. A grant coming from either path
     * reaches onRequestPermissionsResult through this one value.
     */
    private static final int MIC_PERMISSION_REQUEST_CODE = 101;

    private static final String TAG = "PlayerActivity";
    /**
     * Four labels indexed 0 to 3, the same range that cycleRepeatMode produces with its modulo 4.
     */
    public static final String[] repeatModeLabels = {"OFF", "REPEAT ONE", "REPEAT ALL", "SHUFFLE"};

    public SlideshowView videoPlayer;
    public KeypadView bottomSheet;
    public LyricView2 karaokeView;
    public InterludeView overlayView;
    public LyricCountdownView meterView;
    public LyricView ratingView;
    public TransportBar controlBar;
    public MusicControlView pitchView;

    public SongNumberInputView libraryView;
    public PhoneCountView statusView;
    public VoiceSearchView searchView;
    public OverlayView menuButton;
    public BassMidiEngine midiEngine;
    public LyricsBar infoBar;
    /**
     * The cache's lastText field lets broadcastSubtitle skip resending unchanged text. reset() is
     * called whenever playback is reset, stopped or its lyrics are cleared, so the first line of a
     * new song is always sent.
     */
    public final LineCache textCache = new LineCache(27);
    /**
     * In this file mainHandler carries only stateRunnable. It is kept apart from uiHandler so that
     * uiHandler.removeCallbacksAndMessages(null) does not drop it, and releaseEngine removes it on
     * its own.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The runnables are built once and reused, so removeCallbacks can find and cancel the exact
     * instance that was posted earlier. A new instance on each post could never be removed this
     * way.
     */
    public final PlayerActionTask stateRunnable = new PlayerActionTask(this, 4);
    public final PlayerActionTask refreshRunnable = new PlayerActionTask(this, 5);
    public SongLibraryLoader songLibrary;
    public EventQueue songQueue;
    public OverlayIndicatorView statusListener;
    public ScoreScreenView toastView;
    /**
     * A single worker thread runs song loads one at a time, in the order they are submitted.
     * onDestroy shuts it down with shutdownNow.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Holds MidiTrack entries that findLyricLine searches. releaseEngine sets it to null, so
     * lookups return null between songs.
     */
    public List lineList;
    public List sessionList;
    public int listIndex = 0;
    public String dataPath;
    public boolean firstPlay = true;
    public int playIndex = 0;
    public MidiController playbackController;
    /**
     * -1 means no song has been played yet. resetPlayback and releaseEngine both put it back to
     * -1.
     */
    public int lastSongCode = -1;
    public ControlBar sideSongsView;
    public ActionOverlay bottomPanel;
    public int lyricIndex = 0;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * -1 means no song is loaded and the player is in library mode. onNewIntent, onResume,
     * toggleSearchPanel, updateControlsVisibility and skipTrack all branch on a negative value.
     */
    public int songCode = -1;
    public String lastSongTitle = "";
    public String lastSongArtist = "";
    /**
     * keyShift and tempoShift are clamped to -8..8 by their adjust methods, and playSong resets
     * both to 0. melodyLevel stays in 0..5 and carries over from one song to the next.
     */
    public int keyShift = 0;
    public int tempoShift = 0;
    public int melodyLevel = 0;
    public int volumeLevel = 0;
    /**
     * Volatile so that code running on the executor thread sees the newest value. playSong
     * increments it on each call and hands the new number to LoadTask.
     */
    public volatile int loadGeneration = 0;
    /**
     * startPosition and startTime use -1 to mean "not started". resetPlayback sets both back
     * together.
     */
    public double startPosition = -1.0;
    public long startTime       = -1L;
    /**
     * skipTrack(-1) takes songs from the front of this deque. This file only removes entries from
     * it.
     */
    public final ArrayDeque pendingQueue = new ArrayDeque<>();
    public boolean playingFromQueue = false;
    /**
     * The digits typed for a song code, cut to the last six characters by appendDigit. An empty
     * string means no input is pending, and setControlsVisible and refreshQueueView use that to
     * decide whether the info bar shows.
     */
    public String songCodeInput = "";
    /**
     * Future of the load in flight. It is cancelled with interruption before each new submit and
     * again in onDestroy.
     */
    public Future pendingLoad;
    public FrameLayout rootLayout;
    /**
     * pendingSong is the fallback song for toggleRecording when no code is typed. stopPlayback
     * clears it together with songJson.
     */
    public CacheEntryMetadata pendingSong;
    public JSONObject songJson;
    /**
     * Key code whose ACTION_DOWN was consumed, so the matching ACTION_UP can be swallowed too. -1
     * means no key is held.
     */
    public int heldKeyCode = -1;
    public final PlayerActionTask clearInputRunnable = new PlayerActionTask(this, 6);
    public PlayerControls remoteControl;
    public RemoteBroadcastServer broadcastServer;
    public boolean interludeActive = false;
    /**
     * Static weak reference, so outside code can reach the live activity without keeping it in
     * memory. onDestroy clears it only when it still points at this instance, so a newer instance
     * keeps its own reference.
     */
    public static WeakReference activityRef;


    /**
     * Choreographer callbacks fire once per post, so resetPlayback posts this callback again for
     * each song and releaseEngine removes it.
     */
    public final PlaybackFrameCallback frameCallback = new PlaybackFrameCallback(this, 0);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Published first so the helpers started below can already find this activity.
        activityRef = new WeakReference(this);
        // The server is a singleton looked up by the configured port. It is started only when
        // remote control is enabled, and onResume schedules the start again after a return to the
        // foreground.
        broadcastServer = RemoteBroadcastServer.getInstance(AppUtils.getRemotePort(this));
        broadcastServer.stateListener = new ActivityCommandHandler(this, 0);
        if (AppUtils.isRemoteEnabled(this)) {
            broadcastServer.scheduleStart();
        }

        // The queue object lives on the Application, so it outlives this activity and is shared
        // with the rest of the app.
        songQueue = ((KTVAppApplication) getApplication()).appModule;

        // -1 is the default when the extra is absent, and it selects library mode below.
        int code = getIntent().getIntExtra("selected_song_code", -1);
        String mgokPath = getIntent().getStringExtra("mgok_path");
        // equals is called on the literal, so a missing extra (null) simply gives false.
        boolean isSpecialMode = "JANE_ROE_CHIPS".equals(getIntent().getStringExtra("SPECIAL_MODE"));

        // The special mode builds and lays out the UI, starts PlayerActionTask(this, 12) on a new
        // thread and returns at once. It skips the database-path check and the microphone request,
        // and dataPath stays null.
        if (isSpecialMode) {
            enableFullscreen();
            buildUi();
            layoutForOrientation(getResources().getConfiguration().orientation);
            new Thread(new PlayerActionTask(this, 12)).start();
            return;
        }

        // Without a database path no song can be loaded, so the activity closes after a toast.
        if (mgokPath == null) {
            Toast.makeText(this, "Missing database path", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        songCode = code;
        dataPath = mgokPath;
        // Keeps the soft keyboard hidden. Typed song digits arrive through dispatchKeyEvent
        // instead.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The order matters: layoutForOrientation returns early unless buildUi has already created
        // controlBar and infoBar.
        enableFullscreen();
        buildUi();
        layoutForOrientation(getResources().getConfiguration().orientation);

        // The request is asynchronous and setup carries on. If it is granted later,
        // onRequestPermissionsResult starts the microphone.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            PermissionRequests.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MIC_PERMISSION_REQUEST_CODE);
        }

        // No song was requested, so the lyric views are hidden and PlayerActionTask(this, 3) runs
        // on its own thread. buildUi has always created libraryView by now, so this check passes
        // here.
        if (code < 0) {
            setControlsVisible(false);
            if (libraryView != null) {
                new Thread(new PlayerActionTask(this, 3)).start();
            }
        } else {
            playSong(code, dataPath);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because exactly one permission is requested with this
        // code. A denial leaves the microphone off.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MIC_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, try starting mic again
                if (midiEngine != null) {
                    // If no engine exists yet, nothing starts here. applyAudioSettings and
                    // onResume start the mic later.
                    midiEngine.startMic();
                }
            }
        }
    }

    @Override
    public final void onUserLeaveHint() {
        // The system calls this when the user leaves by their own action, such as the Home key.
        // The player then tries to keep running in a 16:9 Picture-in-Picture window.
        super.onUserLeaveHint();
        // Do not enter PiP if already finishing
        if (isFinishing()) return;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Any exception from entering PiP is only printed, and the activity then goes to
                // the background normally, where onStop stops playback.
                enterPictureInPictureMode(new PictureInPictureParams.Builder().setAspectRatio(new Rational(16, 9)).build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // PictureInPictureParams needs API 26, so older devices get only a toast.
            Toast.makeText(this, "Picture-in-Picture mode is not supported on Android 6.0 and 7.0", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this new intent.
        super.onNewIntent(intent);
        setIntent(intent);
        String mgok = intent.getStringExtra("mgok_path");
        // A new path replaces dataPath only when the extra is present, so an intent that carries
        // just a song code keeps the current database.
        if (mgok != null) dataPath = mgok;
        int code = intent.getIntExtra("selected_song_code", -1);
        // A valid code always starts loading. With no code, the library is shown only when nothing
        // is playing; during playback the intent changes nothing else.
        if (code >= 0) {
            playSong(code, dataPath);
        } else if (songCode < 0) {
            // Return to library mode
            if (libraryView != null) {
                libraryView.show();
            }
        }
    }

    public final void enableFullscreen() {
        // Sticky immersive mode lets the system bars show briefly after a swipe and then hide
        // again. onWindowFocusChanged calls this again whenever focus returns.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // KEEP_SCREEN_ON stops the display from sleeping during a song.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(flags);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The cutout-mode window attribute exists only from API 28, so older devices skip it.
            WindowHelper.applyCutoutMode(getWindow().getAttributes());
        }
    }

    public final void applyAudioSettings(BassMidiEngine engine) {
        // A null engine returns at once, which lets onResume call this before any engine exists.
        if (engine == null) return;
        // The stored volume values are divided by 500. A stored 500 gives 1.0 and a stored 250
        // gives 0.5.
        engine.setVolume(AudioPrefs.getMasterVolume(this) / 500f, AudioPrefs.getMp3MasterVolume(this) / 500f);
        int polyphony = AudioPrefs.getMidiPolyphony(this);
        // The voice count can only go on a loaded MIDI stream. When midiStream is 0, the polyphony
        // preference is not applied here.
        if (engine.midiStream != 0) {
            BASS.BASS_ChannelSetAttribute(engine.midiStream, BASSMIDI.BASS_ATTRIB_MIDI_VOICES, polyphony);
        }
        engine.setChorus(AudioPrefs.getMidiReverb(this));
        engine.setReverb(AudioPrefs.getMidiChorus(this));
        engine.setMpxMode(AudioPrefs.getMpxMode(this));
        engine.setVocalEnabled(AudioPrefs.isVocalEnabled(this));
        engine.applyEffects();
        engine.applyCoreFx();
        engine.applyMicVolume();

        // Any mic mode other than 0 keeps the microphone running. Mode 0 stops it.
        if (AppUtils.getMicMode(this) != 0) {
            engine.startMic();
        } else {
            engine.stopMic();
        }

        // Runs last, so the melody channel volume is sent again after the effects above have been
        // applied.
        applyMelodyVolume();
    }

    public final void applyMelodyVolume() {
        // The stored channel is counted from 1 and is turned into a 0-based MIDI channel. The
        // default of 1 gives channel 0.
        int channel = getSharedPreferences("audio_settings", MODE_PRIVATE).getInt("melody_channel", 1) - 1;
        int volume;
        // Maps the six melody levels onto the 0..127 MIDI volume range in near-equal steps: 1
        // gives 25, 3 gives 76 and 5 gives 127. Level 0, and any value outside 1..5, gives 0.
        switch (melodyLevel) {
            case 1:
                volume = 25;
                break;
            case 2:
                volume = 51;
                break;
            case 3:
                volume = 76;
                break;
            case 4:
                volume = 102;
                break;
            case 5:
                volume = 127;
                break;
            default:
                volume = 0;
                break;
        }
        if (midiEngine != null) {
            // bankIndex is stored even when no stream is loaded. The volume event goes out only
            // when midiStream is non-zero.
            midiEngine.bankIndex = channel;
            if (midiEngine.midiStream != 0) {
                BASSMIDI.BASS_MIDI_StreamEvent(midiEngine.midiStream, channel,
                        BASSMIDI.MIDI_EVENT_VOLUME, volume);
            }
        }
        // Update pitch view to reflect the new melody level
        if (pitchView != null) {
            // All three values are copied before invalidate, so the pitch view redraws with one
            // consistent state.
            pitchView.keyShift = keyShift;
            pitchView.tempoShift = tempoShift;
            pitchView.melodyIndex = melodyLevel;
            pitchView.invalidate();
        }
        if (remoteControl != null) {
            remoteControl.setMelodyLevel(melodyLevel);
        }
    }

    public final void buildUi() {
        // A FrameLayout draws later children over earlier ones, so stacking follows the addView
        // order below. The toast view and the feedback HUD, added last, are on top.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        rootLayout = root;

        // ── Layer 0: video player ─────
        videoPlayer = new SlideshowView(this);
        root.addView(videoPlayer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Sync saved background type/path to slideshow before any refresh.
        int savedType = CameraFacingResolver.getBackgroundType(this);
        String savedPath = CameraFacingResolver.getBackgroundPath(this);
        java.io.File searchDir = (savedType == 1)
                ? CameraFacingResolver.getPhotoDir(this, dataPath)
                : CameraFacingResolver.getVideoDir(this, dataPath);
        videoPlayer.setSource(savedType, searchDir, savedPath);

        // Transparent, so the root's black background shows until the slideshow draws something.
        videoPlayer.setBackgroundColor(Color.TRANSPARENT);

        // ── Layer 1: karaoke lyrics ──────────────────
        karaokeView = new LyricView2(this);
        root.addView(karaokeView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // ── Layer 1.5: interlude overlay ──────────────────────────────
        overlayView = new InterludeView(this);
        root.addView(overlayView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // ── Layer 1.6: lyric countdown meter ──────────────────────────
        meterView = new LyricCountdownView(this);
        root.addView(meterView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // ── Layer 2: rating lyrics ───────────
        ratingView = new LyricView(this);
        root.addView(ratingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // ── Layer 3: info bar ────────────────────────────────────
        int barH = (int) ConversionUtils.dpToPixels(this, 48, this);
        infoBar = new LyricsBar(this);
        FrameLayout.LayoutParams barLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, barH, Gravity.TOP | Gravity.START);
        barLp.rightMargin = (int) ConversionUtils.dpToPixels(this, 12, this);
        root.addView(infoBar, barLp);

        // ── Layer 7: song number input ────────────────────────────────
        libraryView = new SongNumberInputView(this);
        // libraryView starts hidden. Its listener is built with selector 1, just as the other
        // panels get their own ActivityCommandHandler selectors.
        libraryView.setId(View.generateViewId());
        libraryView.setVisibility(View.GONE);
        libraryView.setListener(new ActivityCommandHandler(this, 1));
        root.addView(libraryView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // ── Layer 8: voice search view ────────────────────────────────
        searchView = new VoiceSearchView(this);
        searchView.setVisibility(View.GONE);
        searchView.setListener(new ActivityCommandHandler(this, 2));
        root.addView(searchView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // ── Layer 9: side songs view ──────────────────────
        sideSongsView = new ControlBar(this);
        sideSongsView.setVisibility(View.GONE);
        sideSongsView.setListener(new ActivityCommandHandler(this, 3));
        root.addView(sideSongsView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // ── Layer 10: bottom panel ─────────────────────────────────
        bottomPanel = new ActionOverlay(this);
        bottomPanel.setListener(new ActivityCommandHandler(this, 4));
        root.addView(bottomPanel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // ── Layer 4: control bar ──────────────────────────────────────
        controlBar = new TransportBar(this);
        controlBar.setVisibility(View.GONE);
        // The 64 value is multiplied by the display scale before conversion. The same height sets
        // the pitch view's bottom margin below.
        int controlBarH = (int) DisplayUtils.dpToPx(this, DisplayUtils.getScale(this) * 64);
        FrameLayout.LayoutParams controlBarLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, controlBarH, Gravity.BOTTOM | Gravity.START);
        root.addView(controlBar, controlBarLp);
        controlBar.setOnControlListener(new ActivityCommandHandler(this, 5));

        // ── Layer 4.5: pitch view ─────────────────────────────────────
        pitchView = new MusicControlView(this);
        pitchView.setVisibility(View.GONE);
        int pitchBarH = (int) DisplayUtils.dpToPx(this, DisplayUtils.getScale(this) * 60);
        FrameLayout.LayoutParams pitchLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, pitchBarH, Gravity.BOTTOM | Gravity.START);
        // Sets the pitch bar directly on top of the control bar in the first layout. In portrait,
        // layoutForOrientation later replaces this margin.
        pitchLp.bottomMargin = controlBarH;
        root.addView(pitchView, pitchLp);
        pitchView.setOnMusicControlListener(new ActivityCommandHandler(this, 6));

        // ── Layer 5: bottom sheet ─────────────────────────────────────
        bottomSheet = new KeypadView(this);
        bottomSheet.setVisibility(View.GONE);
        // The 320 height matches bottomMarginLb in layoutForOrientation, which stacks the other
        // bottom views above this sheet.
        FrameLayout.LayoutParams bottomSheetLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) ConversionUtils.dpToPixels(this, 320, this),
                Gravity.BOTTOM);
        root.addView(bottomSheet, bottomSheetLp);
        bottomSheet.setListener(new ActivityCommandHandler(this, 7));

        // ── Layer 6: menu button ───────────────────────────────────
        menuButton = new OverlayView(this);
        // Gets a generated id so the focus links at the end of buildUi can refer to it.
        menuButton.setId(View.generateViewId());
        menuButton.setVisibility(View.GONE);
        int sz = (int) DisplayUtils.dpToPx(this, DisplayUtils.getScale(this) * 48);
        FrameLayout.LayoutParams menuLp = new FrameLayout.LayoutParams(
                sz, sz, Gravity.TOP | Gravity.END);
        menuLp.topMargin  = (int) ConversionUtils.dpToPixels(this, 12, this);
        menuLp.rightMargin = (int) ConversionUtils.dpToPixels(this, 12, this);
        root.addView(menuButton, menuLp);
        menuButton.setOnClickListener(new SwitchToggleListener(12, this));

        // ── Layer 6.5: remote control overlay ──────────────────────────
        PlayerControls controls = new PlayerControls(this);
        // The remote panel is built here, collapsed and not playing, so the play button created
        // below starts labelled PLAY.
        controls.expanded = false;
        controls.playing = false;
        Context context = controls.getContext();
        int toggleSize = (int) DisplayUtils.scaledDp(context, 48);
        int panelPadding = (int) ConversionUtils.dpToPixels(context, 8, context);
        // The toggle surface sends clicks to RemoteButtonListener selector 0. It sits at the top
        // right, 4 scaled units down.
        controls.surface = new BadgeView(controls, context, context);
        controls.surface.setOnClickListener(new RemoteButtonListener(controls, 0));
        FrameLayout.LayoutParams toggleLp = new FrameLayout.LayoutParams(toggleSize, toggleSize);
        toggleLp.gravity = Gravity.TOP | Gravity.END;
        toggleLp.topMargin = (int) DisplayUtils.dpToPx(context, DisplayUtils.getScale(context) * 4);
        controls.addView(controls.surface, toggleLp);

        controls.controlsLayout = new LinearLayout(context);
        controls.controlsLayout.setOrientation(LinearLayout.VERTICAL);
        controls.controlsLayout.setGravity(Gravity.CENTER);
        controls.controlsLayout.setPadding(panelPadding, panelPadding, panelPadding, panelPadding);
        // The button panel starts hidden. controls.expanded stays false until the panel is
        // toggled, and updateOverlay reads that flag.
        controls.controlsLayout.setVisibility(View.GONE);
        GradientDrawable panelBg = new GradientDrawable();
        // The panel fill is almost opaque, with alpha 235 of 255. The 1-unit border is a
        // translucent cyan with alpha 100.
        panelBg.setColor(Color.argb(235, 4, 8, 18));
        panelBg.setCornerRadius(DisplayUtils.dpToPx(context, DisplayUtils.getScale(context) * 16));
        panelBg.setStroke((int) ConversionUtils.dpToPixels(context, 1, context), Color.argb(100, 0, 230, 235));
        controls.controlsLayout.setBackground(panelBg);
        // One scaled size for every button in the panel, the keypad cells included.
        int buttonSize = (int) DisplayUtils.dpToPx(context, DisplayUtils.getScale(context) * 52);

        // Key / tempo / melody row
        LinearLayout adjustRow = new LinearLayout(context);
        adjustRow.setOrientation(LinearLayout.HORIZONTAL);
        adjustRow.setGravity(Gravity.CENTER);
        // This row holds K-, K+, T-, T+ and MEL, wired to RemoteButtonListener selectors 4 through
        // 8. The MEL button is also stored in melodyLabel.
        adjustRow.addView(controls.createButton(context, "K-", new RemoteButtonListener(controls, 4)),
                new LinearLayout.LayoutParams(buttonSize, buttonSize));
        adjustRow.addView(controls.createButton(context, "K+", new RemoteButtonListener(controls, 5)),
                new LinearLayout.LayoutParams(buttonSize, buttonSize));
        adjustRow.addView(controls.createButton(context, "T-", new RemoteButtonListener(controls, 6)),
                new LinearLayout.LayoutParams(buttonSize, buttonSize));
        adjustRow.addView(controls.createButton(context, "T+", new RemoteButtonListener(controls, 7)),
                new LinearLayout.LayoutParams(buttonSize, buttonSize));
        adjustRow.addView(controls.melodyLabel = controls.createButton(context, "MEL", new RemoteButtonListener(controls, 8)),
                new LinearLayout.LayoutParams(buttonSize, buttonSize));
        controls.controlsLayout.addView(adjustRow);

        LinearLayout bodyRow = new LinearLayout(context);
        bodyRow.setOrientation(LinearLayout.HORIZONTAL);
        bodyRow.setGravity(Gravity.CENTER);
        bodyRow.setPadding(0, (int) ConversionUtils.dpToPixels(context, 4, context), 0, 0);

        // Transport column
        LinearLayout transportColumn = new LinearLayout(context);
        transportColumn.setOrientation(LinearLayout.VERTICAL);
        transportColumn.setGravity(Gravity.CENTER);
        transportColumn.addView(controls.createButton(context, "PREV", new RemoteButtonListener(controls, 9)),
                new LinearLayout.LayoutParams(buttonSize, buttonSize));
        // playButton is stored on the controls. Its first label comes from controls.playing, which
        // was set to false above.
        transportColumn.addView(controls.playButton = controls.createButton(context, controls.playing ? "PAUSE" : "PLAY",
                new RemoteButtonListener(controls, 10)), new LinearLayout.LayoutParams(buttonSize, buttonSize));
        transportColumn.addView(controls.createButton(context, "NEXT", new RemoteButtonListener(controls, 11)),
                new LinearLayout.LayoutParams(buttonSize, buttonSize));
        transportColumn.addView(controls.createButton(context, "STOP", new RemoteButtonListener(controls, 12)),
                new LinearLayout.LayoutParams(buttonSize, buttonSize));
        bodyRow.addView(transportColumn);

        // Number keypad
        GridLayout keypad = new GridLayout(context);
        // The 12 keys fill the 3-column grid row by row: 1 2 3, 4 5 6, 7 8 9, then R 0 C. Each
        // key's string is handed to its ValueClickListener.
        keypad.setColumnCount(3);
        keypad.setRowCount(4);
        keypad.setPadding((int) ConversionUtils.dpToPixels(context, 4, context), 0, 0, 0);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "R", "0", "C"};
        for (int k = 0; k < 12; k++) {
            String key = keys[k];
            GridLayout.LayoutParams keyLp = new GridLayout.LayoutParams();
            keyLp.width = buttonSize;
            keyLp.height = buttonSize;
            keypad.addView(controls.createButton(context, key, new ValueClickListener(controls, 11, key)), keyLp);
        }
        bodyRow.addView(keypad);

        // Extra actions column
        LinearLayout extrasColumn = new LinearLayout(context);
        extrasColumn.setOrientation(LinearLayout.VERTICAL);
        extrasColumn.setGravity(Gravity.TOP);
        extrasColumn.setPadding((int) ConversionUtils.dpToPixels(context, 4, context), 0, 0, 0);
        // The extra actions BGV, REC and RSV use RemoteButtonListener selectors 1, 2 and 3.
        extrasColumn.addView(controls.createButton(context, "BGV", new RemoteButtonListener(controls, 1)),
                new LinearLayout.LayoutParams(buttonSize, buttonSize));
        extrasColumn.addView(controls.createButton(context, "REC", new RemoteButtonListener(controls, 2)),
                new LinearLayout.LayoutParams(buttonSize, buttonSize));
        extrasColumn.addView(controls.createButton(context, "RSV", new RemoteButtonListener(controls, 3)),
                new LinearLayout.LayoutParams(buttonSize, buttonSize));
        bodyRow.addView(extrasColumn);
        controls.controlsLayout.addView(bodyRow);

        FrameLayout.LayoutParams panelLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        panelLp.gravity = Gravity.TOP | Gravity.END;
        // The right margin is the toggle size plus the padding, so the expanded panel opens to the
        // left of the toggle and never covers it.
        panelLp.rightMargin = toggleSize + panelPadding;
        controls.addView(controls.controlsLayout, panelLp);

        remoteControl = controls;
        remoteControl.setId(View.generateViewId());
        remoteControl.setVisibility(View.GONE);
        FrameLayout.LayoutParams remoteLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        remoteLp.rightMargin = (int) ConversionUtils.dpToPixels(this, 12, this);
        // The 72 top margin puts the remote control under the menu button. At a scale of 1, the
        // menu button ends 12 + 48 = 60 down, leaving a 12-unit gap.
        remoteLp.topMargin = (int) ConversionUtils.dpToPixels(this, 72, this);
        root.addView(remoteControl, remoteLp);
        remoteControl.setListener(new ActivityCommandHandler(this, 8));

        statusView = new PhoneCountView(this);
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        // The status overlay sits 44 units below the info bar, and 80 units in from the right
        // edge.
        overlayParams.topMargin = (int) ConversionUtils.dpToPixels(this, 44, this) + barH;
        overlayParams.rightMargin = (int) ConversionUtils.dpToPixels(this, 80, this);
        root.addView(statusView, overlayParams);

        // ── Layer 8: toast view ───────────────────────────────────────
        toastView = new ScoreScreenView(this);
        toastView.setListener(new EventDispatcher(7, this));
        root.addView(toastView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // ── Layer 9: live interaction feedback HUD ──────────────────────
        statusListener = new OverlayIndicatorView(this);
        int toastW = (int) DisplayUtils.dpToPx(this, DisplayUtils.getScale(this) * 400);
        int toastH = (int) ConversionUtils.dpToPixels(this, 48, this);
        FrameLayout.LayoutParams toastLp = new FrameLayout.LayoutParams(
                toastW, toastH, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        toastLp.topMargin = barH + (int) ConversionUtils.dpToPixels(this, 8, this);
        root.addView(statusListener, toastLp);

        // Lets D-pad navigation move down from the menu button to the remote control and back up.
        if (menuButton != null && remoteControl != null) {
            menuButton.setNextFocusDownId(remoteControl.getId());
            remoteControl.setNextFocusUpId(menuButton.getId());
        }

        // The finished tree is attached in one step, after every view and listener exists.
        setContentView(root);
    }

    public final void layoutForOrientation(int orientation) {
        // Guard: buildUi() must have been called first (it creates all views).
        if (controlBar == null || infoBar == null) return;

        // In Picture-in-Picture every control and status view is hidden. The four content views
        // fill the small window with no margins, and the method returns before any orientation
        // logic runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode()) {
            if (menuButton != null) menuButton.setVisibility(View.GONE);
            if (remoteControl != null) remoteControl.setVisibility(View.GONE);
            if (controlBar != null) controlBar.setVisibility(View.GONE);
            if (pitchView != null) pitchView.setVisibility(View.GONE);
            if (bottomSheet != null) bottomSheet.setVisibility(View.GONE);
            if (infoBar != null) infoBar.setVisibility(View.GONE);
            if (statusView != null) statusView.setVisibility(View.GONE);
            if (statusListener != null) statusListener.setVisibility(View.GONE);

            View[] fillScreenViews = {videoPlayer, ratingView, libraryView, overlayView};
            for (View v : fillScreenViews) {
                if (v != null) {
                    ViewGroup.LayoutParams lp = v.getLayoutParams();
                    if (lp instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
                        flp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        flp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        flp.topMargin = 0;
                        flp.bottomMargin = 0;
                        flp.leftMargin = 0;
                        flp.rightMargin = 0;
                        // The video keeps NO_GRAVITY while the three overlays are centred in the
                        // PiP window.
                        flp.gravity = (v == videoPlayer) ? Gravity.NO_GRAVITY : Gravity.CENTER;
                        v.setLayoutParams(flp);
                    }
                }
            }
            if (videoPlayer != null) {
                videoPlayer.relayout();
            }
            return;
        }

        // The only split is portrait versus everything else. Any other orientation value follows
        // the landscape branch.
        boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;

        // Runs first. It hides the status overlay in portrait and checks the remote settings in
        // landscape.
        updateOverlay();

        // Only portrait shows the transport bar, the pitch bar and the keypad sheet, all docked at
        // the bottom.
        controlBar.setVisibility(portrait ? View.VISIBLE : View.GONE);
        if (pitchView != null) pitchView.setVisibility(portrait ? View.VISIBLE : View.GONE);
        if (bottomSheet != null) bottomSheet.setVisibility(portrait ? View.VISIBLE : View.GONE);

        int bottomMarginLb = (int) ConversionUtils.dpToPixels(this, 320, this);
        int controlBarH = (int) ConversionUtils.dpToPixels(this, 64, this);
        int topMargin = (int) ConversionUtils.dpToPixels(this, 30, this);
        // In portrait the content views leave room for the whole bottom stack: keypad 320, control
        // bar 64, gap 4 and pitch bar 60, which is 448 dp in all. At a density of 2 that is 640 +
        // 128 + 8 + 120 = 896 px.
        int bottomMargin = portrait ? bottomMarginLb + controlBarH + (int) ConversionUtils.dpToPixels(this, 4, this) + (int) ConversionUtils.dpToPixels(this, 60, this) : 0;

        if (menuButton != null) {
            // In landscape a behaviour preference can hide both the menu button and the remote
            // control. They never show in portrait.
            boolean hideInLandscape = getSharedPreferences("behavior_settings", MODE_PRIVATE).getBoolean("hide_controls_landscape", false);
            menuButton.setVisibility(!portrait && !hideInLandscape ? View.VISIBLE : View.GONE);
        }
        if (remoteControl != null) {
            boolean hideInLandscape = getSharedPreferences("behavior_settings", MODE_PRIVATE).getBoolean("hide_controls_landscape", false);
            remoteControl.setVisibility(!portrait && !hideInLandscape ? View.VISIBLE : View.GONE);
        }

        if (videoPlayer != null) {
            // The slideshow is told to relayout before its new params are set, and in portrait it
            // gets the same top and bottom margins as the lyric views.
            videoPlayer.relayout();
            FrameLayout.LayoutParams vlp = (FrameLayout.LayoutParams) videoPlayer.getLayoutParams();
            if (portrait) {
                vlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                vlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                vlp.gravity = Gravity.TOP;
                vlp.topMargin = topMargin;
                vlp.bottomMargin = bottomMargin;
            } else {
                vlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                vlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                vlp.topMargin = 0;
                vlp.bottomMargin = 0;
            }
            videoPlayer.setLayoutParams(vlp);
        }

        // The stack is built upward from the bottom edge: keypad at 0 with height 320, control bar
        // at 320, pitch bar at 320 + 64 + 4 = 388. The 60-tall pitch bar then ends at 448, which
        // matches bottomMargin above.
        if (portrait) {
            FrameLayout.LayoutParams blp = (FrameLayout.LayoutParams) bottomSheet.getLayoutParams();
            blp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            blp.height = bottomMarginLb;
            blp.gravity = Gravity.BOTTOM;
            blp.bottomMargin = 0;
            bottomSheet.setLayoutParams(blp);
            
            FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) controlBar.getLayoutParams();
            clp.gravity = Gravity.BOTTOM;
            clp.bottomMargin = bottomMarginLb;
            controlBar.setLayoutParams(clp);

            FrameLayout.LayoutParams play = (FrameLayout.LayoutParams) pitchView.getLayoutParams();
            play.gravity = Gravity.BOTTOM;
            play.bottomMargin = bottomMarginLb + controlBarH + (int) ConversionUtils.dpToPixels(this, 4, this);
            pitchView.setLayoutParams(play);
        }

        // Info bar margins are chosen per orientation here but applied only at the end of the
        // method, together with the landscape flag and padding.
        FrameLayout.LayoutParams ilp = (FrameLayout.LayoutParams) infoBar.getLayoutParams();
        if (portrait) {
            ilp.topMargin = topMargin;
            ilp.leftMargin  = (int) ConversionUtils.dpToPixels(this, 12, this);
            ilp.rightMargin = (int) ConversionUtils.dpToPixels(this, 12, this);
            
            // Paints are reapplied before relayout in both orientations, so the rating lyrics pick
            // up the current size and style.
            if (ratingView != null) {
                ratingView.applyPaints();
                FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) ratingView.getLayoutParams();
                rlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                rlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                rlp.gravity = Gravity.TOP;
                rlp.topMargin = topMargin;
                rlp.bottomMargin = bottomMargin;
                ratingView.setLayoutParams(rlp);
            }
            
            if (libraryView != null) {
                FrameLayout.LayoutParams libLp = (FrameLayout.LayoutParams) libraryView.getLayoutParams();
                libLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                libLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                libLp.gravity = Gravity.TOP;
                libLp.topMargin = topMargin;
                libLp.bottomMargin = bottomMargin;
                libraryView.setLayoutParams(libLp);
            }

            if (overlayView != null) {
                FrameLayout.LayoutParams ovLp = (FrameLayout.LayoutParams) overlayView.getLayoutParams();
                ovLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                ovLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                ovLp.gravity = Gravity.TOP;
                ovLp.topMargin = topMargin;
                ovLp.bottomMargin = bottomMargin;
                overlayView.setLayoutParams(ovLp);
            }
        } else {
            // The wider 75-unit right margin in landscape keeps the info bar clear of the menu
            // button in the top-right corner.
            ilp.topMargin = (int) ConversionUtils.dpToPixels(this, 12, this);
            ilp.leftMargin  = (int) ConversionUtils.dpToPixels(this, 16, this);
            ilp.rightMargin = (int) ConversionUtils.dpToPixels(this, 75, this);
            
            if (ratingView != null) {
                ratingView.applyPaints();
                FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) ratingView.getLayoutParams();
                rlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                rlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                rlp.gravity = Gravity.CENTER;
                rlp.topMargin = 0;
                rlp.bottomMargin = 0;
                ratingView.setLayoutParams(rlp);
            }
            
            if (libraryView != null) {
                FrameLayout.LayoutParams libLp = (FrameLayout.LayoutParams) libraryView.getLayoutParams();
                libLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                libLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                libLp.gravity = Gravity.CENTER;
                libLp.topMargin = 0;
                libLp.bottomMargin = 0;
                libraryView.setLayoutParams(libLp);
            }
            
            if (overlayView != null) {
                FrameLayout.LayoutParams ovLp = (FrameLayout.LayoutParams) overlayView.getLayoutParams();
                ovLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                ovLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                ovLp.gravity = Gravity.CENTER;
                ovLp.topMargin = 0;
                ovLp.bottomMargin = 0;
                overlayView.setLayoutParams(ovLp);
            }

            // Bring info bar and menu button to front so they stay above the video and lyrics
            if (infoBar != null) {
                // bringToFront re-orders the children, so in landscape the bar and the menu button
                // draw above the full-screen video and lyric layers.
                infoBar.bringToFront();
            }
            if (menuButton != null) {
                menuButton.bringToFront();
                // Give the menu button focus unless the song search popup is open
                // or something else already has focus.
                boolean searchOpen = searchView != null && searchView.isShowing();
                // Focus moves to the menu button only when the search panel is closed and nothing
                // in the window has focus. An active focus, such as on a panel, is never taken
                // away.
                if (!searchOpen && getWindow().getDecorView().findFocus() == null) {
                    menuButton.requestFocus();
                }
            }
        }

        if (infoBar != null) {
            infoBar.setLayoutParams(ilp);
            infoBar.setLandscape(!portrait);
            // In landscape, leave room at the right for the menu button
            infoBar.setRightPadding(portrait ? 0f : 70f);
        }
    }

    // ── Engine control ────────────────────────────────────────────

    public final void resetPlayback() {
        // Clears the start markers and the text cache for a new song. The one-shot frame callback
        // is posted again, and stateRunnable is removed before it is posted so at most one copy
        // waits in the queue. scheduleRefresh follows.
        lastSongCode = -1;
        firstPlay    = true;
        startPosition = -1.0;
        startTime    = -1L;
        textCache.reset();
        Choreographer.getInstance().postFrameCallback(frameCallback);
        mainHandler.removeCallbacks(stateRunnable);
        mainHandler.post(stateRunnable);
        scheduleRefresh();
    }

    public final void toggleSearchPanel() {
        // Toggles between two states. Closing hands control back to updateControlsVisibility,
        // which shows the library again when no song is loaded.
        if (searchView == null) return;
        if (searchView.isShowing()) {
            searchView.hide();
            updateControlsVisibility();
        } else {
            if (libraryView != null && libraryView.isShowing()) {
                // INVISIBLE keeps the library's layout space while the search panel covers it.
                libraryView.setVisibility(View.INVISIBLE);
            }
            if (songLibrary != null) {
                // Idle mode is on exactly when no song is loaded.
                searchView.setIdleMode(songCode < 0);
                searchView.setSongs(songLibrary.songs);
                searchView.show();
                updateOverlay();
            } else if (dataPath != null) {
                // With no library loaded yet, PlayerActionTask(this, 0) runs on a new thread
                // instead of opening an empty panel. Without a database path nothing happens.
                new Thread(new PlayerActionTask(this, 0)).start();
            }
        }
    }

    public final void playNextQueued() {
        // An empty or missing queue is a no-op, so callers such as skipTrack and togglePlayPause
        // can call this without checking first.
        if (songQueue == null || songQueue.isEmpty()) return;
        if (controlBar != null) controlBar.setEnabled(false);
        // The song is read from songQueue.current() before the queue views are refreshed. It is
        // then loaded by its code, but only when a database path is known.
        CacheEntryMetadata next = songQueue.current().song;
        refreshQueueView();
        scheduleRefresh();
        if (sideSongsView != null && sideSongsView.isShowing()) {
            sideSongsView.setSongs(getQueueTitles());
        }
        if (dataPath != null) playSong(next.request.code, dataPath);
        updateOverlay();
    }

    // ── Lifecycle ─────────────────────────────────────────────────

    @Override
    public final void onResume() {
        super.onResume();
        // The remote server is scheduled to start again each time the activity returns to the
        // foreground, as long as remote control is still enabled.
        if (broadcastServer != null && AppUtils.isRemoteEnabled(this)) {
            broadcastServer.scheduleStart();
        }

        // Mic mode 2 creates an engine even with no song loaded, so the microphone runs in library
        // mode too. releaseEngine keeps such an engine alive for the same reason.
        if (AppUtils.getMicMode(this) == 2) {
            if (midiEngine == null) midiEngine = new BassMidiEngine(this);
            midiEngine.startMic();
        }
        
        // Settings may have changed while the activity was paused, so volumes, effects, mic state
        // and melody volume are all reapplied. With no engine this returns at once.
        applyAudioSettings(midiEngine);
        
        if (karaokeView != null) {
            karaokeView.reloadPreferences();
        }
        if (meterView != null) {
            meterView.reloadResources();
        }
        if (ratingView != null) {
            ratingView.applyPaints();
        }
        
        if (libraryView != null) {
            libraryView.refreshText();
        }

        if (videoPlayer != null) {
            // The slideshow reloads from the database directory. When dataPath is null it gets
            // null.
            videoPlayer.refresh(dataPath != null ? new java.io.File(dataPath) : null);
        }
        updateOverlay();
        
        // In idle landscape, PlayerActionTask(this, 1) runs 500 ms later on the menu button's
        // message queue. uiHandler is not used, so a later releaseEngine does not cancel it.
        if (songCode < 0) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (menuButton != null) {
                    menuButton.postDelayed(new PlayerActionTask(this, 1), 500);
                }
            }
        }
    }

    public final void updateOverlay() {
        // The checks run in order: no view, finishing or destroyed, Picture-in-Picture, remote
        // disabled or not landscape, then a blocking panel. Each of them hides the overlay or
        // leaves it alone.
        if (statusView == null) return;
        if (isFinishing() || isDestroyed()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode()) {
            statusView.setVisibility(View.GONE);
            return;
        }
        boolean enabled = AppUtils.isRemoteEnabled(this);
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (!enabled || !landscape) {
            statusView.setVisibility(View.GONE);
            return;
        }

        // Looked up again by the current port setting, so a port change made in settings is used
        // here.
        broadcastServer = RemoteBroadcastServer.getInstance(AppUtils.getRemotePort(this));
        
        // Hide the overlay while any main panel or the action overlay is visible
        boolean blocked = (searchView != null && searchView.isShowing())
                || (sideSongsView != null && sideSongsView.isShowing())
                || (remoteControl != null && remoteControl.expanded)
                || (ratingView != null && ratingView.visible);
                
        if (blocked) {
            statusView.setVisibility(View.GONE);
            return;
        }

        statusView.setVisibility(View.VISIBLE);
        statusView.bringToFront();

        if (broadcastServer != null) {
            boolean running = broadcastServer.running;
            int clients = 0;
            // A failure while counting connections leaves the client count at 0, and the overlay
            // still shows the running state.
            try {
                clients = broadcastServer.getConnections().size();
            } catch (Exception ignored) {}
            statusView.updateState(clients, running);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // In Picture-in-Picture the activity stays visible after onStop, so the song keeps
        // playing. Otherwise playback stops when the activity is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode()) {
            return;
        }
        stopPlayback(); // Stop playback when the activity goes to the background
    }

    @Override
    public final void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // Entering PiP hides every control and status view, closes every panel and keeps only the
        // video and karaoke lyrics. It then lays out as landscape whatever the real orientation
        // is.
        if (isInPictureInPictureMode) {
            if (menuButton != null) menuButton.setVisibility(View.GONE);
            if (remoteControl != null) remoteControl.setVisibility(View.GONE);
            if (controlBar != null) controlBar.setVisibility(View.GONE);
            if (pitchView != null) pitchView.setVisibility(View.GONE);
            if (bottomSheet != null) bottomSheet.setVisibility(View.GONE);
            if (infoBar != null) infoBar.setVisibility(View.GONE);
            if (statusView != null) statusView.setVisibility(View.GONE);
            if (statusListener != null) statusListener.setVisibility(View.GONE);
            
            if (searchView != null) searchView.hide();
            if (sideSongsView != null) sideSongsView.hide();
            if (bottomPanel != null) bottomPanel.hide();
            if (libraryView != null) libraryView.hide();

            if (videoPlayer != null) {
                videoPlayer.setVisibility(View.VISIBLE);
                videoPlayer.relayout();
                
                // Schedule delayed refreshes of the video player
                videoPlayer.handler.postDelayed(new SlideshowTask(videoPlayer, 1), 150);
                videoPlayer.handler.postDelayed(new SlideshowTask(videoPlayer, 2), 300);
            }
            
            if (karaokeView != null) karaokeView.setVisibility(View.VISIBLE);
            layoutForOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            // Re-layout the video player
            if (videoPlayer != null) {
                videoPlayer.relayout();
                videoPlayer.handler.postDelayed(new SlideshowTask(videoPlayer, 1), 150);
                videoPlayer.handler.postDelayed(new SlideshowTask(videoPlayer, 2), 300);
            }
            // Leaving PiP lays out for the real orientation. The info bar that PiP hid comes back
            // only when the queue has songs.
            layoutForOrientation(getResources().getConfiguration().orientation);
            if (songQueue != null && !songQueue.isEmpty() && infoBar != null) {
                infoBar.setVisibility(View.VISIBLE);
            }
            updateOverlay();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Focus often returns after a system bar or dialog has cleared the immersive flags, so
            // they are applied again.
            enableFullscreen();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                boolean searchOpen = searchView != null && searchView.isShowing();
                boolean queueOpen = sideSongsView != null && sideSongsView.isShowing();
                boolean overlayOpen = bottomPanel != null && bottomPanel.getVisibility() == View.VISIBLE;
                // In landscape with no panel open, PlayerActionTask(this, 2) runs 200 ms later,
                // but only while the menu button is visible.
                if (!searchOpen && !queueOpen && !overlayOpen) {
                    if (menuButton != null && menuButton.getVisibility() == View.VISIBLE) {
                        menuButton.postDelayed(new PlayerActionTask(this, 2), 200);
                    }
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        // The static reference is cleared only if it still points at this instance, which leaves a
        // newer activity's reference in place.
        if (activityRef != null && activityRef.get() == this) {
            activityRef = null;
        }
        // The running load is interrupted and the executor stops taking work before the views and
        // the engine are torn down.
        if (pendingLoad != null) pendingLoad.cancel(true);
        executor.shutdownNow();

        super.onDestroy();
        uiHandler.removeCallbacksAndMessages(null); // cancel any pending uiHandler posts
        // stopPlayback goes through releaseEngine, which can keep the engine alive in mic mode 2
        // or while recording. The explicit releaseAll below frees it in every case.
        stopPlayback();
        // The singleton server is stopped with the activity. onResume only schedules a start on
        // the instance it holds.
        RemoteBroadcastServer.stopInstance();
        if (midiEngine != null) {
            midiEngine.releaseAll();
            midiEngine = null;
        }
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    // ── Private helpers ───────────────────────────────────────────

    /** Builds JSON representation of the song lyrics and tempo map. */
    public static JSONObject buildSongJson(CacheEntryMetadata song, ArrayList lines, int tpqn, List tempoMap) {
        // The artist field is filled from song.url, and the code is written as a string. Tempo
        // segments go out as tick and mpqn pairs, and each lyric line as a speaker plus a syllable
        // array.
        SongInfo info = song.request;
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "SONG_LOADED");
            obj.put("code", String.valueOf(info.code));
            obj.put("title", info.title);
            obj.put("artist", song.url);
            obj.put("ppqn", tpqn);

            JSONArray tempoArray = new JSONArray();
            for (Object item : tempoMap) {
                TempoSegment te = (TempoSegment) item;
                JSONObject tObj = new JSONObject();
                tObj.put("tick", te.tick);
                tObj.put("mpqn", te.microsPerBeat);
                tempoArray.put(tObj);
            }
            obj.put("tempoMap", tempoArray);

            JSONArray linesArray = new JSONArray();
            for (Object item : lines) {
                LyricLine line = (LyricLine) item;
                JSONObject lineObj = new JSONObject();
                String sp = line.tag;
                // The speaker tag loses every "@" and is lower-cased, so "@Duet" becomes "duet". A
                // null tag becomes an empty string.
                lineObj.put("speaker", sp != null ? sp.replace("@", "").toLowerCase() : "");
                JSONArray syllArray = new JSONArray();
                ArrayList syllables = line.words;
                for (int j = 0; j < syllables.size(); j++) {
                    LyricWord sy = (LyricWord) syllables.get(j);
                    JSONObject syObj = new JSONObject();
                    syObj.put("text", sy.text);
                    syObj.put("startTick", sy.startTick);
                    syObj.put("endTick", sy.endTick);
                    syllArray.put(syObj);
                }
                lineObj.put("syllables", syllArray);
                linesArray.put(lineObj);
            }
            obj.put("lines", linesArray);
            return obj;
        } catch (Exception e) {
            Log.e(TAG, "Error building song dictionary", e);
            return null;
        }
    }

    public final void setControlsVisible(boolean visible) {
        // In Picture-in-Picture the menu, remote, info bar and status overlay stay hidden whatever
        // the visible argument says, and nothing else changes.
        boolean isPip = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode();
        if (isPip) {
            if (menuButton != null) menuButton.setVisibility(View.GONE);
            if (remoteControl != null) remoteControl.setVisibility(View.GONE);
            if (infoBar != null) infoBar.setVisibility(View.GONE);
            if (statusView != null) statusView.setVisibility(View.GONE);
            return;
        }

        int vis = visible ? View.VISIBLE : View.GONE;
        // The info bar follows the queue and pending input, not the visible flag. It stays up
        // while songs are reserved or digits are typed.
        boolean showInfo = (songQueue != null && !songQueue.isEmpty())
                || !songCodeInput.isEmpty();
        if (karaokeView != null) karaokeView.setVisibility(vis);
        if (infoBar != null) infoBar.setVisibility(showInfo ? View.VISIBLE : View.GONE);
        // Hiding the lyrics also hides the rating lyrics. Showing them leaves the rating view as
        // it was.
        if (!visible && ratingView != null) ratingView.setVisible(false);

        if (visible && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // This delayed task goes through uiHandler, so releaseEngine cancels it if a song
            // stops within the 1000 ms. The hide case posts at once on the menu button instead.
            uiHandler.postDelayed(new PlayerActionTask(this, 7), 1000);
        } else if (!visible && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (menuButton != null) {
                menuButton.post(new PlayerActionTask(this, 8));
            }
        }
        updateOverlay();
    }

    public final void updateControlsVisibility() {
        // With no song loaded the library view comes back. In landscape, PlayerActionTask(this,
        // 10) is posted on the menu button.
        if (songCode < 0 && libraryView != null) {
            libraryView.setVisibility(View.VISIBLE);
            if (menuButton != null && getResources().getConfiguration().orientation
                    == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                menuButton.post(new PlayerActionTask(this, 10));
            }
        } else {
            // During playback, PlayerActionTask(this, 11) is posted only in landscape and only
            // while the menu button is visible.
            if (getResources().getConfiguration().orientation
                    == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                    && menuButton != null && menuButton.getVisibility() == View.VISIBLE) {
                menuButton.post(new PlayerActionTask(this, 11));
            }
        }
        updateOverlay();
    }

    /** The remote-control panel opened or closed; the status overlay hides while it is open. */
    public final void onControlsToggled() {
        updateOverlay();
    }

    public final void stopPlayback() {
        // releaseEngine runs first so the audio stops before the song identity is cleared. With
        // songCode at -1, other methods then treat the player as idle.
        releaseEngine();
        songCode = -1;
        lastSongTitle  = "";
        lastSongArtist = "";
        pendingSong = null;
        songJson = null;
        textCache.reset();
        if (infoBar != null) {
            infoBar.setCurrentSong("", "", "");
            // The queued-song slot shows the entry returned by songQueue.next(), or blanks when
            // the queue is empty. The current-song and input slots are always blanked.
            if (songQueue != null && !songQueue.isEmpty()) {
                CacheEntryMetadata first = songQueue.next().song;
                infoBar.setQueuedSong(String.valueOf(first.request.code), first.request.title, first.url);
            } else {
                infoBar.setQueuedSong("", "", "");
            }
            infoBar.setInputText("", "", "");
        }
        scheduleRefresh();
    }

    public final void releaseEngine() {
        // Cancel pending uiHandler callbacks left over from the previous song.
        uiHandler.removeCallbacksAndMessages(null);
        Choreographer.getInstance().removeFrameCallback(frameCallback);
        mainHandler.removeCallbacks(stateRunnable);
        if (playbackController != null) {
            BassMidiEngine engine = (BassMidiEngine) playbackController.engine;
            if (engine != null) {
                // Both streams of the controller's engine are stopped before the controller is
                // dropped, so no sound carries over into the next song.
                if (engine.mp3Stream != 0) BASS.BASS_ChannelStop(engine.mp3Stream);
                if (engine.midiStream != 0) BASS.BASS_ChannelStop(engine.midiStream);
            }
            playbackController = null;
        }
        if (midiEngine != null) {
            // In mic mode 2, or while recording, the engine stays alive and only its MIDI and MP3
            // streams are unloaded, so the mic and the WAV output keep running. Otherwise the
            // engine is released and set to null.
            if (AppUtils.getMicMode(this) == 2 || midiEngine.recording) {
                // Keep the engine alive; only unload the current streams
                midiEngine.unloadMidi();
                midiEngine.unloadMp3();
            } else {
                midiEngine.releaseAll();
                midiEngine = null;
            }
        }
        if (controlBar != null) controlBar.setPlaying(false);
        if (remoteControl != null) remoteControl.setPlaying(false);
        // Per-song lyric state goes back to its start values: no session list, no lyric lines,
        // indexes 0, firstPlay true and lastSongCode -1.
        sessionList = null;
        listIndex   = 0;
        firstPlay   = true;
        lastSongCode = -1;
        lineList    = null;
        lyricIndex  = 0;
        // Reset all lyric display views so stale content from the previous song
        // is hidden before the next song begins rendering.
        if (karaokeView != null) karaokeView.advanceLines();
        if (ratingView  != null) ratingView.setVisible(false);
        if (meterView   != null) meterView.setCountdown(false, 0, 0.0, null, null);
        if (overlayView != null) overlayView.setShowing(false);
        if (videoPlayer != null) videoPlayer.reload();
    }

    public final void togglePlayPause() {
        if (playbackController != null) {
            // A paused controller resumes the engine, and the current slideshow video only if it
            // is not already playing. The pause branch is the mirror image: it pauses both streams
            // and the video.
            if (playbackController.isPaused()) {
                BassMidiEngine engine = (BassMidiEngine) playbackController.engine;
                if (engine != null) {
                    engine.play();
                }
                if (videoPlayer != null) {
                    VideoView[] vvs = videoPlayer.videoViews;
                    int idx = videoPlayer.currentIndex;
                    // The index is checked against the array bounds and null slots before start or
                    // pause is called on it.
                    if (vvs != null && idx >= 0 && idx < vvs.length && vvs[idx] != null && !vvs[idx].isPlaying()) {
                        vvs[idx].start();
                    }
                }
                controlBar.setPlaying(true);
                if (remoteControl != null) remoteControl.setPlaying(true);
                // The HUD gets code 6 with value 1 on resume and value 0 on pause.
                if (statusListener != null) statusListener.show(6, 1, "");
            } else {
                BassMidiEngine engine = (BassMidiEngine) playbackController.engine;
                if (engine != null) {
                    if (engine.mp3Stream != 0) BASS.BASS_ChannelPause(engine.mp3Stream);
                    if (engine.midiStream != 0) BASS.BASS_ChannelPause(engine.midiStream);
                }
                if (videoPlayer != null) {
                    VideoView[] vvs = videoPlayer.videoViews;
                    int idx = videoPlayer.currentIndex;
                    if (vvs != null && idx >= 0 && idx < vvs.length && vvs[idx] != null && vvs[idx].isPlaying()) {
                        vvs[idx].pause();
                    }
                }
                controlBar.setPlaying(false);
                if (remoteControl != null) remoteControl.setPlaying(false);
                if (statusListener != null) statusListener.show(6, 0, "");
            }
            scheduleRefresh();
        } else {
            // With no controller, the button starts something instead. Typed digits come first,
            // then the library's current entry, then the next queued song.
            String label = "";
            if (songCodeInput != null && !songCodeInput.isEmpty()) {
                label = songCodeInput;
            } else if (libraryView != null && libraryView.isShowing()) {
                label = libraryView.getCurrentEntry();
            }
            if (label != null && !label.isEmpty()) {
                playSongByCodeText(label);
            } else if (songQueue != null && !songQueue.isEmpty()) {
                playNextQueued();
            }
        }
    }

    public final void broadcastSubtitle(String text) {
        if (broadcastServer == null) return;
        // A null text is treated as an empty string, so clearing the lyrics is sent once like any
        // other change.
        String current = text == null ? "" : text;
        if (!current.equals(textCache.lastText)) {
            textCache.lastText = current;
            // A one-byte prefix of 8 goes before the UTF-8 text. "Hi" becomes a 3-byte payload: 8,
            // then the two letters.
            byte[] bytes = current.getBytes(StandardCharsets.UTF_8);
            ByteBuffer buffer = ByteBuffer.allocate(bytes.length + 1);
            // Prefix byte 8 marks the text payload
            buffer.put((byte) 8);
            buffer.put(bytes);
            broadcastServer.broadcast(buffer.array());
        }
    }

    public final void broadcastInterlude(boolean active) {
        // Sends only real changes. interludeActive is updated before the JSON is built, so even a
        // failed send counts as the new state.
        if (broadcastServer == null || active == interludeActive) return;
        interludeActive = active;
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "interlude_update");
            obj.put("state", active);
            String display = "";
            if (active) {
                // An active interlude announces "Next: " plus the title of songQueue.next(), or
                // "Enjoy Singing!" when the queue is empty. An inactive one sends empty text.
                display = (songQueue != null && !songQueue.isEmpty())
                        ? "Next: " + songQueue.next().song.request.title
                        : "Enjoy Singing!";
            }
            obj.put("text", display);
            broadcastServer.broadcastState(obj);
        } catch (Exception e) {
            Log.e(TAG, "Error broadcasting interlude", e);
        }
    }

    public final void scheduleRefresh() {
        // Remove-then-post debounces refreshes. Ten calls within 100 ms lead to a single run, 100
        // ms after the last call.
        uiHandler.removeCallbacks(refreshRunnable);
        uiHandler.postDelayed(refreshRunnable, 100);
    }

    public final void refreshQueueView() {
        if (infoBar == null) return;

        // Build plain text display for the info bar
        ArrayList queueDisplay = getQueueTitles();
        // The info bar's queue list holds only the song codes, as strings, taken from the entries
        // in queue order.
        ArrayList queueTexts = new ArrayList();
        for (int i = 0; i < queueDisplay.size(); i++) {
            CacheEntryMetadata s = (CacheEntryMetadata) queueDisplay.get(i);
            queueTexts.add(String.valueOf(s.request.code));
        }
        infoBar.setQueue(queueTexts, queueTexts.size());

        // Song info slot shows the next queued song
        if (songQueue != null && !songQueue.isEmpty()) {
            CacheEntryMetadata cur = songQueue.next().song;
            infoBar.setQueuedSong(String.valueOf(cur.request.code), cur.request.title, cur.url);
        } else {
            infoBar.setQueuedSong("", "", "");
        }

        // showing = queued songs or any pending input
        boolean showing = (songQueue != null && !songQueue.isEmpty()) || !songCodeInput.isEmpty();
        infoBar.setVisibility(showing ? View.VISIBLE : View.GONE);
    }

    public final ArrayList getQueueTitles() {
        // Despite its name, the list holds the queued CacheEntryMetadata objects, one per queue
        // entry, not title strings.
        ArrayList titles = new ArrayList();
        if (songQueue != null) {
            for (Object item : songQueue.getEntries()) {
                titles.add(((QueueItem) item).song);
            }
        }
        return titles;
    }

    public final void playSongByCodeText(String text) {
        if (songLibrary == null || text == null || text.isEmpty()) return;
        int code = -1;
        // Text that fails to parse stays at -1 and returns. "007" parses to 7, and the first
        // library song with code 7 is used.
        try { code = Integer.parseInt(text); } catch (Exception ignored) {}
        if (code == -1) return;
        CacheEntryMetadata found = null;
        for (int i = 0; i < songLibrary.songs.size(); i++) {
            CacheEntryMetadata candidate = (CacheEntryMetadata) songLibrary.songs.get(i);
            if (candidate.request.code == code) {
                found = candidate;
                break;
            }
        }
        final CacheEntryMetadata finalFound = found;
        // If no song matches, the typed input is left as it is. On a match it is cleared and the
        // library closed before playback.
        if (finalFound != null) {
            uiHandler.removeCallbacks(clearInputRunnable);
            songCodeInput = "";
            if (infoBar != null) infoBar.setInputText("", "", "");
            if (libraryView != null) {
                libraryView.clearInput();
                libraryView.hide();
            }
            playSelectedSong(finalFound);
        }
    }

    public final void playSelectedSong(CacheEntryMetadata song) {
        songCodeInput = "";
        // Cancelling clearInputRunnable stops a queued clear from firing after the input is
        // already used.
        uiHandler.removeCallbacks(clearInputRunnable);
        if (infoBar != null) infoBar.setInputText("", "", "");
        if (dataPath != null) playSong(song.request.code, dataPath);
        updateOverlay();
    }

    public final void cycleRepeatMode() {
        // Does nothing until an engine exists. The mode steps 0 → 1 → 2 → 3 → 0, so (3 + 1) % 4
        // wraps to 0. The HUD label comes from AudioPrefs.CHANNEL_MODES.
        if (midiEngine == null) return;
        int newMode = (midiEngine.mpxMode + 1) % 4;
        midiEngine.setMpxMode(newMode);
        if (statusListener != null) {
            statusListener.show(7, newMode, AudioPrefs.CHANNEL_MODES[newMode]);
        }
        scheduleRefresh();
    }

    public final void showToast(String msg) {
        // Only posts to uiHandler, so it can be called from a worker thread. A toast still waiting
        // there is dropped if releaseEngine clears uiHandler first.
        uiHandler.post(new MessageRunnable(this, 22, msg));
    }

    /** Starts or stops recording the entered or current song to a WAV file. */
    public static void toggleRecording(PlayerActivity activity) {
        // Creates the engine and applies all audio settings to it when none exists, so recording
        // can begin in library mode.
        if (activity.midiEngine == null) {
            activity.applyAudioSettings(activity.midiEngine = new BassMidiEngine(activity));
        }
        // A second call while recording stops it and reports the save.
        if (activity.midiEngine.recording) {
            activity.midiEngine.stopRecording();
            activity.showToast("Recording saved to records");
            if (activity.statusListener != null) {
                activity.statusListener.show(9, 0, "SAVED");
            }
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            activity.showToast("Microphone permission is required to record");
            PermissionRequests.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, MIC_PERMISSION_REQUEST_CODE);
        } else {
            // The song to record is picked from typed digits first, then from the library's
            // current entry. pendingSong is used when neither of them matches a library song.
            String input = activity.songCodeInput;
            if (input == null || input.isEmpty()) {
                if (activity.libraryView != null && activity.libraryView.isShowing()) {
                    input = activity.libraryView.getCurrentEntry();
                }
            }
            CacheEntryMetadata typedSong = null;
            if (input != null && !input.isEmpty()) {
                int code = -1;
                try { code = Integer.parseInt(input); } catch (Exception ignored) {}
                if (code != -1 && activity.songLibrary != null) {
                    for (int i = 0; i < activity.songLibrary.songs.size(); i++) {
                        CacheEntryMetadata candidate = (CacheEntryMetadata) activity.songLibrary.songs.get(i);
                        if (candidate.request.code == code) {
                            typedSong = candidate;
                            break;
                        }
                    }
                }
            }
            if (typedSong == null && activity.pendingSong == null) {
                activity.showToast("Please enter a song code to record");
            } else {
                CacheEntryMetadata song = typedSong != null ? typedSong : activity.pendingSong;
                String title = song != null ? song.request.title : "Recording";
                // Every character outside letters, digits, "_" and "-" becomes "_", so "Let It
                // Be!" becomes "Let_It_Be_".
                String safeName = title.replaceAll("[^a-zA-Z0-9_-]", "_");

                // Prefer an existing "records" folder (any case) next to the database
                File recordsDir = null;
                // A folder named "records" in any letter case under the database directory is
                // reused. Otherwise a lower-case "records" is used there, or under the app files
                // directory when there is no database path.
                if (activity.dataPath != null) {
                    File baseDir = new File(activity.dataPath);
                    File[] files = baseDir.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            if (f.isDirectory() && f.getName().equalsIgnoreCase("records")) {
                                recordsDir = f;
                                break;
                            }
                        }
                    }
                    if (recordsDir == null) recordsDir = new File(baseDir, "records");
                }
                if (recordsDir == null) recordsDir = new File(activity.getFilesDir(), "records");
                // The file name is the cleaned title followed by "_", the current time in
                // milliseconds and ".wav".
                File outFile = new File(recordsDir, ConversionUtils.newBuilderWith(safeName, "_")
                        .append(System.currentTimeMillis()).append(".wav").toString());

                BassMidiEngine engine = activity.midiEngine;
                boolean started = false;
                // Holding recordLock makes stopping any old recording and setting up the new
                // output one step for other code that locks on it. The earlier file is closed
                // before a new one opens.
                synchronized (engine.recordLock) {
                    engine.stopRecording();
                    try {
                        if (engine.startRecording()) {
                            if (outFile.getParentFile() != null) {
                                outFile.getParentFile().mkdirs();
                            }
                            // Reserve room for the 44-byte WAV header
                            engine.recordOutput = new FileOutputStream(outFile);
                            // Writes 44 zero bytes where the standard PCM WAV header goes, and
                            // recordDataBytes starts at 0 so the data length can be counted.
                            engine.recordOutput.write(new byte[44]);
                            engine.recordDataBytes = 0L;
                            engine.recordFile = outFile;
                            engine.recording = true;
                            engine.startMic();
                            outFile.getAbsolutePath();
                            started = true;
                        }
                    } catch (Exception e) {
                        // On failure the output and the recording flag are reset, so the engine
                        // does not report a recording that never started.
                        Log.e("BassMidiEngine", "Failed to start recording: " + e.getMessage(), e);
                        engine.recordOutput = null;
                        engine.recording = false;
                    }
                }
                if (started) {
                    activity.showToast("Recording started: ".concat(title));
                    if (activity.statusListener != null) {
                        activity.statusListener.show(9, 1, "RECORDING");
                    }
                    // Recording a typed song also clears the input, closes the library, shows the
                    // lyrics and starts that song. With pendingSong only the recording starts.
                    if (typedSong != null) {
                        activity.uiHandler.removeCallbacks(activity.clearInputRunnable);
                        activity.songCodeInput = "";
                        if (activity.infoBar != null) activity.infoBar.setInputText("", "", "");
                        if (activity.libraryView != null) {
                            activity.libraryView.clearInput();
                            activity.libraryView.hide();
                        }
                        activity.setControlsVisible(true);
                        activity.playSelectedSong(typedSong);
                    }
                } else {
                    activity.showToast("Failed to start recording (microphone unavailable)");
                }
            }
        }
    }

    public final void cycleMelodyLevel() {
        // The level steps 0 → 5 and wraps, so 5 becomes 0 (melody muted). The new volume is
        // applied at once.
        melodyLevel = (melodyLevel + 1) % 6;
        applyMelodyVolume();
        if (statusListener != null) statusListener.show(3, melodyLevel, "");
        scheduleRefresh();
    }

    public final void adjustKeyShift(int delta) {
        // Clamped to -8..8, so +1 at 8 stays 8. Without a controller only the stored value and the
        // display change, and playSong resets it to 0.
        keyShift += delta;
        if (keyShift < -8) keyShift = -8;
        if (keyShift > 8)  keyShift = 8;
        if (playbackController != null) playbackController.setKeyShift(keyShift);
        if (pitchView != null) {
            pitchView.keyShift = keyShift;
            pitchView.tempoShift = tempoShift;
            pitchView.melodyIndex = melodyLevel;
            pitchView.invalidate();
        }
        if (statusListener != null) statusListener.show(1, keyShift, "");
        scheduleRefresh();
    }

    public final void adjustTempo(int delta) {
        // Clamped to -8..8 like the key shift. Slideshow speed follows MidiController.tempoFactor,
        // but only while a controller exists.
        tempoShift += delta;
        if (tempoShift < -8) tempoShift = -8;
        if (tempoShift > 8)  tempoShift = 8;
        if (playbackController != null) {
            playbackController.setTempoShift(tempoShift);
            if (videoPlayer != null) {
                videoPlayer.setPlaybackSpeed((float) MidiController.tempoFactor(tempoShift));
            }
        }
        if (pitchView != null) {
            pitchView.keyShift = keyShift;
            pitchView.tempoShift = tempoShift;
            pitchView.melodyIndex = melodyLevel;
            pitchView.invalidate();
        }
        if (statusListener != null) statusListener.show(2, tempoShift, "");
        scheduleRefresh();
    }

    public final MidiTrack findLyricLine(int tick) {
        // Matches the argument against lineIndex, not against a tick value. If the first list
        // entry matches and its lineIndex is 0, null is returned, so an argument of 0 finds
        // nothing in that case.
        if (lineList == null || tick < 0) return null;
        for (Object item : lineList) {
            MidiTrack line = (MidiTrack) item;
            if (line.lineIndex == tick) {
                if (line == lineList.get(0) && line.lineIndex == 0) return null;
                return line;
            }
        }
        return null;
    }

    public final CacheEntryMetadata findSongByCode(String text) {
        // Text that cannot be parsed throws NumberFormatException, which is caught, and null is
        // returned. A null library or null text gives null too.
        if (songLibrary == null || text == null) return null;
        try {
            int code = Integer.parseInt(text);
            for (int i = 0; i < songLibrary.songs.size(); i++) {
                CacheEntryMetadata candidate = (CacheEntryMetadata) songLibrary.songs.get(i);
                if (candidate.request.code == code) {
                    return candidate;
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    public final void skipTrack(int direction) {
        // Checked in order. Previous first takes the head of pendingQueue. Next plays from the
        // reservation queue, or else stops and opens the library. A remaining case, with a loaded
        // song, runs TaskRunnable on a new thread.
        if (direction == -1 && !pendingQueue.isEmpty()) {
            CacheEntryMetadata song = (CacheEntryMetadata) pendingQueue.pollFirst();
            playingFromQueue = true;
            if (dataPath != null) playSong(song.request.code, dataPath);
            return;
        }
        if (direction == 1 && songQueue != null && !songQueue.isEmpty()) {
            playNextQueued();
            return;
        }
        if (direction == 1 && libraryView != null) {
            stopPlayback();
            setControlsVisible(false);
            libraryView.setLibrary(songLibrary);
            libraryView.show();
            return;
        }
        if (dataPath != null && songCode >= 0) {
            // The control bar is disabled before the background task starts.
            controlBar.setEnabled(false);
            new Thread(new TaskRunnable(direction, 3, this)).start();
        }
    }

    public final void appendDigit(int digit) {
        // The digit is appended and only the last six characters are kept: "123456" plus 7 gives
        // "1234567", then "234567".
        songCodeInput += digit;
        if (songCodeInput.length() > 6) {
            songCodeInput = songCodeInput.substring(songCodeInput.length() - 6);
        }
        updateKeyInputDisplay();
    }

    public final void showLibrary() {
        // Stops the song, hides the lyrics and opens the library, loaded with the current song
        // list.
        stopPlayback();
        setControlsVisible(false);
        if (libraryView != null) {
            libraryView.setLibrary(songLibrary);
            libraryView.show();
        }
        updateOverlay();
    }

    public final void playSong(int code, String mgokPath) {
        // Every new song starts with no key or tempo shift. The melody level carries over and is
        // redrawn on the pitch view.
        keyShift   = 0;
        tempoShift = 0;
        if (pitchView != null) {
            pitchView.keyShift = 0;
            pitchView.tempoShift = 0;
            pitchView.melodyIndex = melodyLevel;
            pitchView.invalidate();
        }
        if (karaokeView != null) karaokeView.pickRandomAccent();
        if (toastView != null) toastView.dismiss(false);

        // Old streams and callbacks are cleared before the new load is queued, and the previous
        // load is interrupted.
        releaseEngine();
        if (pendingLoad != null) pendingLoad.cancel(true);
        // Each call raises the counter. The LoadTask carries its own number, so loads submitted
        // earlier hold smaller numbers than loadGeneration.
        final int gen = ++loadGeneration;
        pendingLoad = executor.submit(new LoadTask(gen, code, 0, this, mgokPath));
    }

    public final void addSongToQueue(CacheEntryMetadata song) {
        songCodeInput = "";
        uiHandler.removeCallbacks(clearInputRunnable);
        if (infoBar != null) infoBar.setInputText("", "", "");
        // The song is appended and the views refreshed. If nothing is playing, or the controller
        // reports stopped, the queue starts at once.
        songQueue.enqueue(song);
        refreshQueueView();
        scheduleRefresh();
        updateOverlay();
        if (playbackController == null || playbackController.isStopped()) playNextQueued();
    }

    public final void addSongFirst(CacheEntryMetadata song) {
        songCodeInput = "";
        uiHandler.removeCallbacks(clearInputRunnable);
        if (infoBar != null) infoBar.setInputText("", "", "");
        // Same as addSongToQueue, except the song goes to the front of the queue.
        songQueue.enqueueFirst(song);
        refreshQueueView();
        scheduleRefresh();
        updateOverlay();
        if (playbackController == null || playbackController.isStopped()) playNextQueued();
    }

    public final void submitSongCodeInput() {
        // Unlike playSongByCodeText, a match here is reserved in the queue rather than played, and
        // it plays only when nothing else is playing.
        if (songLibrary == null || songCodeInput.isEmpty()) return;
        int code = -1;
        try { code = Integer.parseInt(songCodeInput); } catch (Exception ignored) {}
        if (code == -1) return;
        CacheEntryMetadata found = null;
        for (int i = 0; i < songLibrary.songs.size(); i++) {
            CacheEntryMetadata candidate = (CacheEntryMetadata) songLibrary.songs.get(i);
            if (candidate.request.code == code) {
                found = candidate;
                break;
            }
        }
        if (found != null) {
            uiHandler.removeCallbacks(clearInputRunnable);
            songCodeInput = "";
            if (infoBar != null) infoBar.setInputText("", "", "");
            addSongToQueue(found);
        }
    }

    public final void confirmExit() {
        // OK goes to DialogClickListener2 selector 0. Cancel has no listener and only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Exit Karaoke")
                .setMessage("Do you want to exit the player? You will\nlose all of your reserved song queues!")
                .setPositiveButton("OK", new DialogClickListener2(this, 0))
                .setNegativeButton("Cancel", null);
        
        // The PIP button is offered only on API 24 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setNeutralButton("Enter PIP", new DialogClickListener2(this, 1));
        }
        builder.show();
    }

    public final void updateKeyInputDisplay() {
        // Each call restarts a 5000 ms timer on clearInputRunnable, so it fires only after five
        // seconds with no typing.
        uiHandler.removeCallbacks(clearInputRunnable);
        String songName   = "";
        String artistName = "";
        if (songLibrary != null && !songCodeInput.isEmpty()) {
            int code = -1;
            try { code = Integer.parseInt(songCodeInput); } catch (Exception ignored) {}
            if (code != -1) {
                // A typed code that matches a library song shows that song's title and its url
                // field beside the digits. Otherwise both stay empty.
                for (int i = 0; i < songLibrary.songs.size(); i++) {
                    CacheEntryMetadata candidate = (CacheEntryMetadata) songLibrary.songs.get(i);
                    if (candidate.request.code == code) {
                        SongInfo si = candidate.request;
                        songName   = si.title;
                        artistName = candidate.url;
                        break;
                    }
                }
            }
        }
        if (infoBar != null) {
            infoBar.setInputText(songCodeInput, songName, artistName);
            refreshQueueView();
        }
        uiHandler.postDelayed(clearInputRunnable, 5000);
    }

    /** Returns the display label for a camera index (0=Rear, 1=Front, 2=USB). */
    public static String cameraLabel(int idx) {
        // Any index other than 1 or 2, negatives included, is labelled Rear.
        if (idx == 2) return "Camera USB";
        if (idx == 1) return "Camera Front";
        return "Camera Rear";
    }

    public final void cycleCamera() {
        // A cycle over backgrounds: AUTO, the default video, each custom video in list order,
        // photo, each camera in list order, then back to AUTO. Entries with no content are
        // skipped.
        int camType = CameraFacingResolver.getBackgroundType(this);
        int usbId   = CameraFacingResolver.getCameraIndex(this);
        String bgPath = CameraFacingResolver.getBackgroundPath(this);

        java.util.ArrayList<String> bgFiles = CameraFacingResolver.listBackgroundVideos(this, dataPath);
        java.util.ArrayList<Integer> usbCameras = CameraFacingResolver.listCameras(this);
        
        // Check current availability to decide which entries the cycle skips
        java.io.File videoDir = CameraFacingResolver.getVideoDir(this, dataPath);
        boolean hasBgVideo = CameraFacingResolver.hasVideo(videoDir);
        java.io.File photoDir = CameraFacingResolver.getPhotoDir(this, dataPath);
        boolean hasBgPhoto = CameraFacingResolver.hasPhoto(photoDir);
        
        String toast = "AUTO";
        if (camType == 0) {
            // From AUTO the cycle tries the default video (empty path), the first custom video,
            // photo and the first camera in turn. If none exist it stays on AUTO with the toast
            // "AUTO".
            if ("AUTO".equalsIgnoreCase(bgPath)) {
                if (hasBgVideo) {
                    // Switch to the default background video
                    CameraFacingResolver.setBackgroundPath(this, "");
                    toast = "Video";
                } else if (!bgFiles.isEmpty()) {
                    // Auto resolves to the first custom background video
                    CameraFacingResolver.setBackgroundPath(this, bgFiles.get(0));
                    toast = bgFiles.get(0);
                } else if (!hasBgPhoto) {
                    if (!usbCameras.isEmpty()) {
                        int firstIdx = usbCameras.get(0);
                        CameraFacingResolver.setBackgroundType(this, 2);
                        CameraFacingResolver.setCameraIndex(this, firstIdx);
                        toast = cameraLabel(firstIdx);
                    } else {
                        CameraFacingResolver.setBackgroundType(this, 0);
                        CameraFacingResolver.setBackgroundPath(this, "AUTO");
                    }
                } else {
                    CameraFacingResolver.setBackgroundType(this, 1);
                    toast = "Photo";
                }
            } else if (bgPath.isEmpty()) {
                // Currently on the default background video; advance to the first custom video
                if (!bgFiles.isEmpty()) {
                    CameraFacingResolver.setBackgroundPath(this, bgFiles.get(0));
                    toast = bgFiles.get(0);
                } else if (!hasBgPhoto) {
                    if (!usbCameras.isEmpty()) {
                        int firstIdx = usbCameras.get(0);
                        CameraFacingResolver.setBackgroundType(this, 2);
                        CameraFacingResolver.setCameraIndex(this, firstIdx);
                        toast = cameraLabel(firstIdx);
                    } else {
                        CameraFacingResolver.setBackgroundType(this, 0);
                        CameraFacingResolver.setBackgroundPath(this, "AUTO");
                    }
                } else {
                    CameraFacingResolver.setBackgroundType(this, 1); // Advance to photo
                    toast = "Photo";
                }
            } else {
                // Currently on a custom gallery video
                int idx = bgFiles.indexOf(bgPath);
                // A path missing from the list gives an index of -1, which counts as the end of
                // the videos.
                if (idx >= 0 && idx < bgFiles.size() - 1) {
                    // Progress to next custom gallery video
                    bgPath = bgFiles.get(idx + 1);
                    CameraFacingResolver.setBackgroundPath(this, bgPath);
                    toast = bgPath;
                } else {
                    // End of custom gallery videos; advance to photo or camera
                    if (!hasBgPhoto) {
                        if (!usbCameras.isEmpty()) {
                            int firstIdx = usbCameras.get(0);
                            CameraFacingResolver.setBackgroundType(this, 2);
                            CameraFacingResolver.setCameraIndex(this, firstIdx);
                            CameraFacingResolver.setBackgroundPath(this, "");
                            toast = cameraLabel(firstIdx);
                        } else {
                            // No cameras available; wrap to auto default
                            CameraFacingResolver.setBackgroundType(this, 0);
                            CameraFacingResolver.setBackgroundPath(this, "AUTO");
                            toast = "AUTO";
                        }
                    } else {
                        // Has photo slot; advance to photo type
                        CameraFacingResolver.setBackgroundType(this, 1);
                        CameraFacingResolver.setBackgroundPath(this, "");
                        toast = "Photo";
                    }
                }
            }
        } else if (camType == 1) {
            // From photo, the cycle moves to the first camera, or back to AUTO if none is
            // connected.
            if (!usbCameras.isEmpty()) {
                // Photo -> First camera
                int firstIdx = usbCameras.get(0);
                CameraFacingResolver.setBackgroundType(this, 2);
                CameraFacingResolver.setCameraIndex(this, firstIdx);
                toast = cameraLabel(firstIdx);
            } else {
                // No connected cameras; cycle back to default AUTO
                CameraFacingResolver.setBackgroundType(this, 0);
                CameraFacingResolver.setBackgroundPath(this, "AUTO");
            }
        } else if (camType == 2) {
            int camIdx = usbCameras.indexOf(usbId);
            // The stored camera is found in the current camera list. The last camera, or one no
            // longer connected, wraps to AUTO.
            if (camIdx >= 0 && camIdx < usbCameras.size() - 1) {
                // Next camera
                int nextIdx = usbCameras.get(camIdx + 1);
                CameraFacingResolver.setCameraIndex(this, nextIdx);
                toast = cameraLabel(nextIdx);
            } else {
                // No more cameras -> wrap back to AUTO
                CameraFacingResolver.setBackgroundType(this, 0);
                CameraFacingResolver.setBackgroundPath(this, "AUTO");
            }
        } else {
            // Fallback to AUTO
            CameraFacingResolver.setBackgroundType(this, 0);
            CameraFacingResolver.setBackgroundPath(this, "AUTO");
        }
        
        // Refresh slideshow view
        if (videoPlayer != null) {
            // The slideshow reloads after the change, and the HUD shows the chosen label.
            videoPlayer.refresh(dataPath != null ? new java.io.File(dataPath) : null);
        }
        
        if (statusListener != null) {
            statusListener.show(4, 0, toast);
        }
        scheduleRefresh();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is recomputed for the new orientation.
        layoutForOrientation(newConfig.orientation);
    }

    // ── KeyEvent handling (numpad + capture all keys) ──────────────

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        boolean isBack = keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE;

        boolean searchOpen = searchView != null && searchView.isShowing();
        boolean queueOpen = sideSongsView != null && sideSongsView.isShowing();
        boolean overlayOpen = bottomPanel != null && bottomPanel.getVisibility() == View.VISIBLE;
        // With no panel open, Back first clears typed digits and only asks to exit when none are
        // pending. Both the press and the release are consumed.
        if (!searchOpen && !queueOpen && !overlayOpen && isBack) {
            if (action == KeyEvent.ACTION_DOWN) {
                if (songCodeInput.isEmpty()) {
                    confirmExit();
                } else {
                    // Back first clears the typed song code
                    songCodeInput = "";
                    updateKeyInputDisplay();
                    if (libraryView != null && libraryView.isShowing()) {
                        libraryView.clearInput();
                    }
                }
            }
            return true;
        }

        // Open panels get the key first
        if (bottomPanel != null && bottomPanel.getVisibility() == View.VISIBLE && bottomPanel.dispatchKeyEvent(event)) {
            return true;
        }
        if (sideSongsView != null && sideSongsView.isShowing() && sideSongsView.dispatchKeyEvent(event)) {
            return true;
        }
        if (searchView != null && searchView.isShowing() && searchView.dispatchKeyEvent(event)) {
            return true;
        }
        if (libraryView != null && libraryView.isShowing() && libraryView.dispatchKeyEvent(event)) {
            if (action == KeyEvent.ACTION_DOWN) {
                // A press the library consumed is recorded, so its release is swallowed as well.
                heldKeyCode = keyCode;
            }
            return true;
        }

        boolean isDigit = keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9;
        boolean isEnter = keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
        boolean isDelete = keyCode == KeyEvent.KEYCODE_DEL;

        if (action == KeyEvent.ACTION_DOWN) {
            // While digits are pending, digits, Enter, Delete and Back all edit the input. Delete
            // trims one character, so "123" becomes "12", and Back clears it.
            if (!songCodeInput.isEmpty() && (isDigit || isEnter || isDelete || isBack)) {
                heldKeyCode = keyCode;
                if (isDigit) {
                    appendDigit(keyCode - KeyEvent.KEYCODE_0);
                } else if (isEnter) {
                    submitSongCodeInput();
                } else if (isDelete) {
                    songCodeInput = songCodeInput.substring(0, songCodeInput.length() - 1);
                    updateKeyInputDisplay();
                } else {
                    songCodeInput = "";
                    updateKeyInputDisplay();
                }
                return true;
            }
            // Without pending input, a digit starts a new code. Other keys fall through to the
            // switch.
            if (isDigit) {
                heldKeyCode = keyCode;
                appendDigit(keyCode - KeyEvent.KEYCODE_0);
                return true;
            }
        } else if (action == KeyEvent.ACTION_UP && keyCode == heldKeyCode) {
            // Swallow the release of a key whose press was handled above
            heldKeyCode = -1;
            return true;
        }

        // Media and function keys act on the press and consume both press and release.
        // Rewind/fast-forward and F5/F6 change tempo, F3/F4 change key, and the colour keys match
        // F1, F2, F7 and F8.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (action == KeyEvent.ACTION_DOWN) togglePlayPause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (action == KeyEvent.ACTION_DOWN) showLibrary();
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if (action == KeyEvent.ACTION_DOWN) skipTrack(1);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (action == KeyEvent.ACTION_DOWN) skipTrack(-1);
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (action == KeyEvent.ACTION_DOWN) adjustTempo(-1);
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (action == KeyEvent.ACTION_DOWN) adjustTempo(1);
                return true;
            case KeyEvent.KEYCODE_F1:
            case KeyEvent.KEYCODE_PROG_RED:
                if (action == KeyEvent.ACTION_DOWN) toggleSearchPanel();
                return true;
            case KeyEvent.KEYCODE_F2:
            case KeyEvent.KEYCODE_PROG_GREEN:
                if (action == KeyEvent.ACTION_DOWN) cycleMelodyLevel();
                return true;
            case KeyEvent.KEYCODE_F3:
                if (action == KeyEvent.ACTION_DOWN) adjustKeyShift(-1);
                return true;
            case KeyEvent.KEYCODE_F4:
                if (action == KeyEvent.ACTION_DOWN) adjustKeyShift(1);
                return true;
            case KeyEvent.KEYCODE_F5:
                if (action == KeyEvent.ACTION_DOWN) adjustTempo(-1);
                return true;
            case KeyEvent.KEYCODE_F6:
                if (action == KeyEvent.ACTION_DOWN) adjustTempo(1);
                return true;
            case KeyEvent.KEYCODE_F7:
            case KeyEvent.KEYCODE_PROG_YELLOW:
                if (action == KeyEvent.ACTION_DOWN) cycleCamera();
                return true;
            case KeyEvent.KEYCODE_F8:
            case KeyEvent.KEYCODE_PROG_BLUE:
                if (action == KeyEvent.ACTION_DOWN) cycleRepeatMode();
                return true;
            default:
                // Back that gets this far asks to exit. Any other key goes to the default
                // handling.
                if (isBack) {
                    if (action == KeyEvent.ACTION_DOWN) confirmExit();
                    return true;
                }
                return super.dispatchKeyEvent(event);
        }
    }

}
