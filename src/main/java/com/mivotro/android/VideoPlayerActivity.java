/*
 * Plays a video named by the "video_uri" intent extra full screen with a Media3 ExoPlayer, and
 * queues the other video files in the same folder as a playlist. onCreate builds the player, fills
 * the queue, seeks to the requested file and wires the controller's buttons and focus listeners to
 * helper objects that are handed this activity. onStop pauses playback and records whether it was
 * on, so onStart can resume it, and onDestroy releases the player. updateTitle and
 * updatePlayPauseVisibility look up the controller views on each call and skip any the layout
 * lacks.
 */
package com.mivotro.android;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import java.io.File;
import java.util.ArrayList;

import unnamed.BaseActivity2;
import unnamed.ControlClickListener;
import unnamed.ButtonClickListener;
import unnamed.FocusDispatcher;
import unnamed.ListenerBridge;

public class VideoPlayerActivity extends BaseActivity2 {
    public static final int defaultIndex = 0;

    public PlayerView playerView;
    public ExoPlayer player;
    public float playbackSpeed = 1.0f;
    public int zoomMode = 0;
    public boolean paused = false;
    /**
     * Set in onStop from the player's play-when-ready flag and read in onStart. It is false until
     * the first stop, so the first onStart after onCreate leaves playback as onCreate set it.
     */
    private boolean resumeOnStart = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The compat insets controller picks the one for the running API level; then hide the
        // system bars
        Window window = getWindow();
        WindowInsetsControllerCompat initializer = WindowCompat.getInsetsController(window, window.getDecorView());
        initializer.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        initializer.hide(7);

        setContentView(R.layout.activity_video_player);

        playerView = findViewById(R.id.player_view);

        String videoUriString = getIntent().getStringExtra("video_uri");
        // Without a video_uri the activity closes before a player is built, so onDestroy finds
        // player null and releases nothing.
        if (videoUriString == null) {
            finish();
            return;
        }

        Uri videoUri = Uri.parse(videoUriString);

        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);

        this.player.addListener(new ListenerBridge(this, 1));

        String path = videoUri.getPath();

        // An empty path makes getParentFile return null, so the folder scan is skipped and the
        // fallback below queues the original URI alone.
        if (path == null) {
            path = "";
        }

        File isFile = new File(path);
        File parentFolder = isFile.getParentFile();
        // Stays 0 when the requested file is not among the queued videos, for example because its
        // extension maps to no video type; playback then begins at the first queued file. Queue
        // order follows listFiles, which promises no order.
        int startIndex = 0;
        ArrayList<MediaItem> videoList = new ArrayList<>();

        // Queue every video in the same folder, starting at the requested one
        if (parentFolder != null && parentFolder.isDirectory()) {
            File[] files = parentFolder.listFiles();
            if (files != null) {

                for (File f : files) {

                    if (f.isFile()) {

                        // getFileExtensionFromUrl can return an empty string for names it does not
                        // accept. The fallback then takes the text after the last dot, so "a
                        // b.MP4" gives "MP4", which is lowercased below to "mp4".
                        String extension = MimeTypeMap.getFileExtensionFromUrl(f.getAbsolutePath());
                        if (extension == null || extension.isEmpty()) {
                            int dotIndex = f.getName().lastIndexOf('.');
                            if (dotIndex >= 0) {
                                extension = f.getName().substring(dotIndex + 1);
                            }
                        }

                        if (extension != null) {
                            // Lowercased because the MIME lookup is keyed by lowercase extension.
                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                            if (mimeType != null && mimeType.startsWith("video/")) {
                                videoList.add(MediaItem.fromUri(Uri.fromFile(f)));
                                // Comparing absolute paths records where the requested file landed
                                // in the queue: if it was the third video added, size is 3 and
                                // startIndex becomes 2.
                                if (f.getAbsolutePath().equals(isFile.getAbsolutePath())) {
                                    startIndex = videoList.size() - 1;
                                }
                            }
                        }
                    }
                }

            }

        }

        // Covers a missing or unreadable folder and a folder with no video-typed files, so the
        // player always gets at least one item and startIndex is still 0.
        if (videoList.isEmpty()) {
            videoList.add(MediaItem.fromUri(videoUri));
        }

        // The items are set before the seek so that startIndex refers to this queue; prepare and
        // play-when-ready then start loading and playback at that item.
        player.setMediaItems(videoList);
        player.seekTo(startIndex, 0);
        player.prepare();
        player.setPlayWhenReady(true);

        // Each lookup is null-checked, so a controller layout that lacks some of these views still
        // works with the rest.
        View controller = playerView.findViewById(R.id.exo_controller);
        if (controller != null) {
            View exoPlay = controller.findViewById(R.id.exo_play);
            View exoPause = controller.findViewById(R.id.exo_pause);

            if (exoPlay != null) exoPlay.setOnClickListener(new ControlClickListener(this, 0));
            if (exoPause != null) exoPause.setOnClickListener(new ControlClickListener(this, 1));

            Button btnSpeed = controller.findViewById(R.id.btn_speed);
            if (btnSpeed != null) {
                attachFocusHighlight(btnSpeed);
                btnSpeed.setOnClickListener(new ButtonClickListener(this, btnSpeed, 0));
            }

            Button btnAspect = controller.findViewById(R.id.btn_aspect_ratio);
            if (btnAspect != null) {
                attachFocusHighlight(btnAspect);
                btnAspect.setOnClickListener(new ButtonClickListener(this, btnAspect, 1));
            }

            View btnStop = controller.findViewById(R.id.btn_stop);
            if (btnStop != null) {
                attachFocusHighlight(btnStop);
                btnStop.setOnClickListener(new ControlClickListener(this, 2));
            }

            Button btnZoom = controller.findViewById(R.id.btn_zoom);
            if (btnZoom != null) {
                attachFocusHighlight(btnZoom);
                btnZoom.setOnClickListener(new ButtonClickListener(this, btnZoom, 2));
            }

            View exoPrev = controller.findViewById(R.id.exo_prev);
            View exoNext = controller.findViewById(R.id.exo_next);
            View exoRew = controller.findViewById(R.id.exo_rew);
            View exoFfwd = controller.findViewById(R.id.exo_ffwd);
            View exoProgress = controller.findViewById(R.id.exo_progress);

            if (exoPrev != null) attachFocusHighlight(exoPrev);
            if (exoNext != null) attachFocusHighlight(exoNext);
            if (exoRew != null) attachFocusHighlight(exoRew);
            if (exoFfwd != null) attachFocusHighlight(exoFfwd);
            if (exoProgress != null) attachFocusHighlight(exoProgress);
            if (exoPlay != null) attachFocusHighlight(exoPlay);
            if (exoPause != null) attachFocusHighlight(exoPause);

            if (player != null) {
                Timeline timeline = player.getCurrentTimeline();
                // An empty timeline gives a null item, and updateTitle then leaves the title
                // unchanged.
                MediaItem currentItem = timeline.isEmpty() ? null : timeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window(), 0L).mediaItem;
                updateTitle(currentItem);
                // Play-when-ready was just set to true, so at first the pause button shows and the
                // play button is hidden.
                updatePlayPauseVisibility(player.getPlayWhenReady());
            }
        }

    }

    @Override
    public final void onStart() {
        super.onStart();
        if (player != null && resumeOnStart) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (player != null) {
            // Pausing here stops playback each time the activity leaves the screen; onStart
            // resumes it if it was playing.
            resumeOnStart = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Nulling the field keeps the player from being released twice.
            player.release();
            player = null;
        }
    }

    /**
     * Replaces any focus change listener the view already had.
     */
    public final void attachFocusHighlight(View view) {
        view.setOnFocusChangeListener(new FocusDispatcher(4, this));
    }

    /**
     * GONE removes the hidden button from layout, so the play and pause buttons take the same slot
     * in turn: true shows pause, false shows play.
     */
    public final void updatePlayPauseVisibility(boolean isPlaying) {
        View controller = playerView.findViewById(R.id.exo_controller);
        if (controller == null) return;
        View exoPlay = controller.findViewById(R.id.exo_play);
        View exoPause = controller.findViewById(R.id.exo_pause);
        if (exoPlay != null) exoPlay.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (exoPause != null) exoPause.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    public final void updateTitle(MediaItem mediaItem) {

        if (mediaItem != null && mediaItem.localConfiguration != null) {
            String path = mediaItem.localConfiguration.uri.getPath();

            if (path != null) {

                String fileName = new File(path).getName();
                View controller = playerView.findViewById(R.id.exo_controller);
                if (controller != null) {
                    TextView tvTitle = controller.findViewById(R.id.exo_title);
                    if (tvTitle != null) tvTitle.setText(fileName);
                }

            }
        }

    }
}
