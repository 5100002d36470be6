/*
 * Plays a local audio file named by the "audio_path" extra in ExoPlayer, queuing the audio files
 * of the same folder and showing title, artist, album and art beside a spectrum view. onCreate
 * binds the views, builds the player with that playlist and calls loadMetadata, which shows
 * placeholder text at once and queues a DispatchTask on a single-thread executor. bindViews
 * inflates the layout again and reattaches the player, the spectrum session and the button
 * listeners, so onConfigurationChanged reuses it. onStop releases the visualizer and pauses unless
 * the configuration is changing; onStart reattaches and resumes; onDestroy shuts down the
 * executor, visualizer and player.
 */
package com.mivotro.android;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerControlView;

import com.mivotro.android.ui.SpectrumView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BaseActivity2;
import unnamed.DispatchTask;
import unnamed.FocusScaleListener;
import unnamed.ListenerBridge;
import unnamed.TransportClickListener;

public class AudioPlayerActivity extends BaseActivity2 {
    public static final int defaultItem;

    public String audioPath;
    public String title;
    public String artist;
    public String album;
    public Bitmap albumBitmap;

    /**
     * A single thread runs metadata tasks one after another; onDestroy stops it with shutdownNow.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ExoPlayer player;
    public PlayerControlView playerControls;

    /**
     * Records at onStop whether playback was wanted, so onStart resumes only a track that was
     * playing or about to play.
     */
    private boolean resumePlayback;

    public SpectrumView spectrumView;

    public TextView titleView;
    public TextView artistView;
    public TextView albumView;
    public ImageView albumArt;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        audioPath = getIntent().getStringExtra("audio_path");
        // Without a path, the activity finishes silently before any view or player is created.
        if (audioPath == null) {
            finish();
            return;
        }

        bindViews();

        File file = new File(audioPath);
        // The title briefly holds the full file name with its extension; loadMetadata replaces it
        // with the stripped name.
        title = file.getName();
        refreshTrackInfo();

        Uri fallbackUri = Uri.fromFile(file);

        if (player == null) {
            player = new ExoPlayer.Builder(this).build();
            playerControls.setPlayer(player);
            player.addListener(new ListenerBridge(this, 0));

            File currentFile = new File(audioPath);
            File parentDir = currentFile.getParentFile();

            // Queue every supported audio file of the folder, starting at the chosen one.
            ArrayList playlist = new ArrayList<>();
            int startIndex = 0;

            // The queue follows the order of listFiles, which Java does not guarantee to be
            // sorted.
            if (parentDir != null && parentDir.isDirectory()) {
                File[] files = parentDir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isFile()) {
                            String n = f.getName().toLowerCase();
                            // Names are lower-cased first, so "Song.MP3" is queued, while a
                            // ".flac" file is not.
                            if (n.endsWith(".mp3") || n.endsWith(".wav") || n.endsWith(".m4a") || n.endsWith(".aac")) {
                                playlist.add(MediaItem.fromUri(Uri.fromFile(f)));
                                if (f.getAbsolutePath().equals(currentFile.getAbsolutePath())) {
                                    // startIndex counts only queued files: for the files a.txt,
                                    // b.mp3, c.mp3 with c chosen, it is 1.
                                    startIndex = playlist.size() - 1;
                                }
                            }
                        }
                    }
                }
            }

            // A folder that cannot be listed, or that holds no file with these extensions, still
            // queues the chosen file, so the queue is never empty.
            if (playlist.isEmpty()) {
                playlist.add(MediaItem.fromUri(fallbackUri));
            }

            player.setMediaItems(playlist);
            // Playback starts at position 0 of the chosen item, not at the first item of the
            // folder.
            player.seekTo(startIndex, 0);

            player.prepare();
            player.setPlayWhenReady(true);
        }

        if (spectrumView != null) {
            // The spectrum view is tied to the player's audio session so it analyses what the
            // player outputs.
            spectrumView.setAudioSessionId(player.getAudioSessionId());
        }

        loadMetadata(audioPath);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a metadata task that is still running when the activity is
        // destroyed.
        executor.shutdownNow();

        if (spectrumView != null) spectrumView.releaseVisualizer();

        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        if (player != null) {
            // onStop released the visualizer; the first start keeps the one onCreate made.
            if (spectrumView != null && spectrumView.visualizer == null) {
                spectrumView.setAudioSessionId(player.getAudioSessionId());
            }
            if (resumePlayback) {
                resumePlayback = false;
                player.play();
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        if (spectrumView != null) spectrumView.releaseVisualizer();

        // The player survives a configuration change but is paused on a real stop; onStart resumes
        // it, and onDestroy releases it.
        if (player != null && !isChangingConfigurations()) {
            // getPlayWhenReady is saved before pause, because pause clears it.
            resumePlayback = player.getPlayWhenReady();
            player.pause();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The old visualizer is released before bindViews inflates a new layout and attaches a
        // fresh one.
        if (spectrumView != null) spectrumView.releaseVisualizer();
        bindViews();
    }

    public final void loadMetadata(String path) {
        String fileName = new File(path).getName();
        int dot = fileName.lastIndexOf('.');
        // dot > 0 strips only a real extension: "song.final.mp3" becomes "song.final", while
        // ".hidden" stays whole.
        if (dot > 0) fileName = fileName.substring(0, dot);

        title = fileName;
        // Placeholders are written to the views immediately, before the background task is queued.
        artist = "Unknown Singer";
        album = "";
        albumBitmap = null;

        refreshTrackInfo();

        DispatchTask dispatchTask = new DispatchTask(this, path, fileName, 18);
        executor.execute(dispatchTask);
    }

    public final void bindViews() {
        // setContentView replaces every view, so every reference below is looked up again.
        setContentView(R.layout.activity_audio_player);

        albumArt = findViewById(R.id.img_audio_art);
        titleView = findViewById(R.id.txt_audio_title);
        artistView = findViewById(R.id.txt_audio_artist);
        albumView = findViewById(R.id.txt_audio_album);

        playerControls = findViewById(R.id.audio_controls);
        spectrumView = findViewById(R.id.spectrum_view);

        // An existing player is handed to the new controls and the new spectrum view, so playback
        // continues across re-inflation.
        if (player != null) {
            playerControls.setPlayer(player);
            if (spectrumView != null) {
                spectrumView.setAudioSessionId(player.getAudioSessionId());
            }
        }

        refreshTrackInfo();

        if (playerControls != null) {

            View btnPlay = playerControls.findViewById(R.id.exo_play);
            View btnPause = playerControls.findViewById(R.id.exo_pause);
            View btnNext = playerControls.findViewById(R.id.exo_next);
            View btnPrev = playerControls.findViewById(R.id.exo_prev);

            if (btnPlay != null) {
                // Play and pause get both focus and click listeners; next, previous and the
                // progress bar get only the focus listener.
                btnPlay.setOnFocusChangeListener(new FocusScaleListener(0));
                btnPlay.setOnClickListener(new TransportClickListener(this, 0));
            }

            if (btnPause != null) {
                btnPause.setOnFocusChangeListener(new FocusScaleListener(0));
                btnPause.setOnClickListener(new TransportClickListener(this, 1));
            }

            if (btnNext != null) {
                btnNext.setOnFocusChangeListener(new FocusScaleListener(0));
            }

            if (btnPrev != null) {
                btnPrev.setOnFocusChangeListener(new FocusScaleListener(0));
            }

            View progress = playerControls.findViewById(R.id.exo_progress);
            if (progress != null) {
                progress.setOnFocusChangeListener(new FocusScaleListener(0));
            }

            if (player != null) {
                // The play and pause buttons are synced to the player's current state after
                // re-inflation.
                updatePlayPauseVisibility(player.isPlaying());
            }
        }
    }

    public final void refreshTrackInfo() {
        // Null fields fall back to fixed labels; loadMetadata sets album to "", which is not null,
        // so the album view then shows blank rather than "Unknown Album".
        if (titleView != null) titleView.setText(title != null ? title : "Unknown Title");
        if (artistView != null) artistView.setText(artist != null ? artist : "Unknown Singer");
        if (albumView != null) albumView.setText(album != null ? album : "Unknown Album");

        if (albumArt != null) {
            if (albumBitmap != null) {
                albumArt.setImageBitmap(albumBitmap);
            } else {
                albumArt.setImageResource(R.drawable.album_art);
            }
        }
    }

    public final void updatePlayPauseVisibility(boolean isPlaying) {
        if (playerControls == null) return;

        View btnPlay = playerControls.findViewById(R.id.exo_play);
        View btnPause = playerControls.findViewById(R.id.exo_pause);

        // Exactly one of play and pause is visible: pause while playing, play otherwise.
        if (btnPlay != null) btnPlay.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (btnPause != null) btnPause.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    static {
        defaultItem = 0;
    }

}
