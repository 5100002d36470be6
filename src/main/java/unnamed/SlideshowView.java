/*
 * Shows a shuffled video slideshow, a set of images or a live camera preview, chosen by settings
 * read from CameraFacingResolver. refresh compares those settings with what is shown and calls
 * setSource only on a change. setSource first releases the current views, then either binds a
 * camera preview or scans the media folder on a background thread. Video slideshows alternate two
 * VideoViews, so the next clip is already loaded when advance switches. playSingle instead plays
 * one file with playing set, which blocks advance and reload and enables seekIfDrifted; release
 * undoes all of this and also runs on detach.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

public final class SlideshowView extends FrameLayout {
    /**
     * mediaType 0 is video; setSource and scanFiles treat 1 as images and 2 as a camera preview.
     */
    public static final int MODE_VIDEO = 0;
    public VideoView[] videoViews;
    public ImageView[] imageViews;
    public PreviewView cameraPreview;
    /**
     * Index into videoViews of the clip on show; it alternates between 0 and 1.
     */
    public int currentIndex = 0;
    public List mediaFiles = new ArrayList();
    public File mediaFile;
    public String subfolder = "";
    public int mediaType = MODE_VIDEO;
    /**
     * lastCameraSetting and lastImageSetting hold what refresh last applied, so it can tell when
     * they change; -1 means none yet.
     */
    public int lastCameraSetting = -1;
    public int lastImageSetting = -1;
    /** Facing the camera preview was last set up for: 0 front, 1 back, 2 external. */
    public int lastCameraX = -1;
    /**
     * Index of the file last loaded into a view; -1 before any, so the first increment gives 0.
     */
    public int fileIndex = -1;
    /**
     * True only in playSingle mode, where advance and reload leave the view alone.
     */
    public boolean playing = false;
    public boolean started = false;
    public Runnable completionCallback;
    public long lastSeekTime = 0;
    public float playbackSpeed = 1.0f;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ExecutorService executor;
    public final SlideshowTask tickRunnable = new SlideshowTask(this, 0);
    /**
     * The bitmap is recycled before the drawable is cleared, so the view never draws a recycled
     * bitmap.
     */
    public static void recycleImage(View view) {
        if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            android.graphics.drawable.Drawable draw = iv.getDrawable();
            if (draw instanceof android.graphics.drawable.BitmapDrawable) {
                android.graphics.Bitmap bmp = ((android.graphics.drawable.BitmapDrawable) draw).getBitmap();
                if (bmp != null) bmp.recycle();
            }
            iv.setImageDrawable(null);
        }
    }
    // Two video views alternate: one plays while the other already holds the next clip.
    public final void advance() {
        // Example with three files: the first call loads file 0 into view 0 and preloads file 1
        // into view 1; the next starts view 1, makes it current and loads file 2 into view 0; the
        // one after wraps to file 0.
        if (mediaType != MODE_VIDEO || playing || mediaFiles.isEmpty() || videoViews == null) return;
        VideoView vv;
        VideoView next;
        vv = videoViews[currentIndex];
        next = videoViews[(currentIndex + 1) % 2];
        // A hidden current view means nothing has played yet, so it is loaded and started here.
        if (vv.getVisibility() != View.VISIBLE) {
            vv.setVideoURI(Uri.fromFile((File) mediaFiles.get(this.fileIndex = (this.fileIndex + 1) % mediaFiles.size())));
            vv.setVisibility(View.VISIBLE);
            vv.start();
            playNext(next);
        } else {
            next.setVisibility(View.VISIBLE);
            next.start();
            // The old clip stops only after the preloaded one is showing, and its view is then
            // reused to preload the following file.
            vv.setVisibility(View.GONE);
            vv.stopPlayback();
            currentIndex = (currentIndex + 1) % 2;
            playNext(vv);
        }
    }
    /**
     * Restarts visible videos that stopped and reapplies centre crop in image mode; camera mode is
     * left as it is.
     */
    public final void resumeAll() {
        if (mediaType == MODE_VIDEO && videoViews != null) {
            for (VideoView vv : videoViews) {
                if (vv != null && vv.getVisibility() == View.VISIBLE) {
                    vv.requestLayout();
                    if (!vv.isPlaying()) vv.start();
                }
            }
            return;
        }
        if (mediaType == 1 && imageViews != null) {
            for (ImageView iv : imageViews) {
                if (iv != null) iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }
    /**
     * Lays the shown views out again, as after a picture-in-picture change.
     */
    public final void relayout() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).requestLayout();
        }
        requestLayout();
        invalidate();
    }
    public SlideshowView(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);setFocusable(false);
        setFocusableInTouchMode(false);
        }
    public final void playSingle(File startPath, MessageRunnable callback) {
            // A missing file is reported at once through the callback, with nothing released or
            // shown.
            if (startPath == null || !startPath.exists()) {
                callback.run();
                return;
        }release();
        // playing set here blocks advance and reload and lets seekIfDrifted run; release clears
        // it.
        mediaType = MODE_VIDEO;playing = true;started = true;
        setBackgroundColor(Color.BLACK);
        createViews();completionCallback = callback;
        if (videoViews == null || videoViews.length <= 0) return;
        VideoView vv = videoViews[currentIndex];
        // These listeners replace the ones createViews set on this view; the view is not started
        // here.
        vv.setOnPreparedListener(new VideoPreparedListener(this, vv, 0));
        vv.setOnErrorListener(new VideoErrorListener(this, 0));
        vv.setOnCompletionListener(new CompletionListener(this, 2));
                vv.setVideoURI(Uri.fromFile(startPath));
                vv.setVisibility(View.VISIBLE);
        handler.postDelayed(new SlideshowTask(this, 3), 4000);
    }
    public final void playNext(VideoView vv) {
        // Only sets the next file's URI, wrapping at the end of the list; playback is not started.
        if (mediaFiles.isEmpty()) return;
        this.fileIndex = (this.fileIndex + 1) % mediaFiles.size();
        vv.setVideoURI(Uri.fromFile((File) mediaFiles.get(this.fileIndex)));
    }
    public final void refresh(File file) {
        int type = CameraFacingResolver.getBackgroundType(this.getContext());
        int sub = CameraFacingResolver.getCameraIndex(this.getContext());
        int imageSetting = CameraFacingResolver.getImageSetting(this.getContext());
        String folder = CameraFacingResolver.getBackgroundPath(this.getContext());
        String full = file != null ? file.getAbsolutePath() : null;
        File newFile;
        if (type == 1) {
            newFile = CameraFacingResolver.getPhotoDir(this.getContext(), full);
        } else {
            newFile = CameraFacingResolver.getVideoDir(this.getContext(), full);
        }
        // Image mode compares against the same fallback folder that setSource would pick.
        if (type == 1 && (newFile == null || !newFile.exists() || !CameraFacingResolver.hasPhoto(newFile))) {
            File fallback = CameraFacingResolver.getPhotoDir(this.getContext(), null);
            if (fallback != null && fallback.exists()) newFile = fallback;
        }
        // Each flag covers its own mode: folder only for video, camera index only for camera, file
        // for video and images, image setting only for images; a change of mode always counts.
        boolean folderMod = type == MODE_VIDEO && !Objects.equals(folder, this.subfolder);
        boolean subMod = type == 2 && sub != this.lastCameraSetting;boolean typMod = type != this.mediaType;
        boolean fileMod = type != 2 && newFile != null && !newFile.equals(this.mediaFile);
        boolean imageMod = type == 1 && imageSetting != this.lastImageSetting;
        if (typMod || subMod || fileMod || folderMod || imageMod) {
            // Both remembered settings are updated on any change, whatever the mode.
            this.lastCameraSetting = sub;
            this.lastImageSetting = imageSetting;
            this.setSource(type, newFile, folder);
        }
    }
    public final void reload() {
        // A loaded slideshow is left alone; reload rebuilds only in single-file mode or when
        // nothing is loaded.
        if (!playing && videoViews != null && mediaFiles != null && !mediaFiles.isEmpty()) {
            return;
        }
        playing = false;
        int type = CameraFacingResolver.getBackgroundType(this.getContext());
        setSource(type, type == 1 ? CameraFacingResolver.getPhotoDir(this.getContext(), null) : CameraFacingResolver.getVideoDir(this.getContext(), null), CameraFacingResolver.getBackgroundPath(this.getContext()));
    }
    /**
     * Returns the files for a mode, shuffled; camera mode gets an empty list.
     */
    public final ArrayList collectFiles(int type, File dir, String folder) {
        ArrayList res = new ArrayList();
        if (type == MODE_VIDEO) {
            // AUTO scans the whole tree; no folder scans the top level only and falls back to the
            // whole tree when that finds nothing.
            if ("AUTO".equalsIgnoreCase(folder)) {
                scanFiles(dir, res, true);
            } else if (folder == null || folder.isEmpty()) {
                scanFiles(dir, res, false);
                if (res.isEmpty()) scanFiles(dir, res, true);
            } else {
                // An absolute path is one video of the custom folder, played on its own.
                File sFolder = new File(folder).isAbsolute() ? new File(folder) : new File(dir, folder);
                if (sFolder.isFile()) {
                    res.add(sFolder);
                } else if (sFolder.exists() && sFolder.isDirectory()) {
                    scanFiles(sFolder, res, false);
                }
                if (res.isEmpty()) scanFiles(dir, res, true);
            }
        } else if (type == 1) {
            scanFiles(dir, res, true);
        }
        Collections.shuffle(res);
        return res;
    }
    public final void scanFiles(File dir, ArrayList res, boolean recursive) {
        // listFiles returns null for a non-directory or a read error, which ends this branch of
        // the scan.
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                if (recursive) scanFiles(f, res, true);
            } else {
                String name = f.getName().toLowerCase();
                // The filter follows the mediaType field, not the caller's type, so mediaType must
                // be set before scanning, as setSource does.
                if (mediaType == MODE_VIDEO) {
                    if (name.endsWith(".mp4") || name.endsWith(".mkv") || name.endsWith(".avi")) res.add(f);
                } else if (mediaType == 1) {
                    if (name.endsWith(".jpg") || name.endsWith(".png")) res.add(f);
                }
            }
        }
    }
    public final void createViews() {
        // Views already added are not removed here; playSingle calls release first.
        videoViews = new VideoView[2];
        for (int i = 0; i < 2; i++) {
            VideoView vv = new SlideshowVideoView(this, this.getContext());
            vv.setVisibility(View.GONE);
            vv.setOnPreparedListener(new PlayerPreparedListener(this));
            vv.setOnInfoListener(new RenderStartMuter());
            if (Build.VERSION.SDK_INT >= 26) {
                vv.setAudioAttributes(new AudioAttributes.Builder().setUsage(13).setContentType(4).build());
            }
            vv.setOnCompletionListener(new CompletionListener(this, 0));
            vv.setOnErrorListener(new VideoErrorListener(this, 1));
            videoViews[i] = vv;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
            lp.gravity = Gravity.CENTER;
            this.addView(vv, lp);
        }
        currentIndex = 0;
    }
    public final void setSource(int type, File file, String folder) {
        // Set first because scanFiles filters by this field.
        mediaType = type;
        File ref = file;
        // Image mode falls back to the default image folder when the given one is unusable.
        if (type == 1 && (ref == null || !ref.exists() || !CameraFacingResolver.hasPhoto(ref))) {
            File fallback = CameraFacingResolver.getPhotoDir(this.getContext(), null);
            if (fallback != null && fallback.exists()) ref = fallback;
        }
        // mediaFile and subfolder record what was applied, so refresh can compare against them.
        this.mediaFile = ref;
        this.subfolder = folder != null ? folder : "";
        // Everything shown is torn down, and fileIndex and the play flags are reset, before the
        // new source is built.
        release();
        if (type == 2) {
            setBackgroundColor(0);
            cameraPreview = new PreviewView(this.getContext());
            cameraPreview.setScaleType(PreviewView.ScaleType.FILL_CENTER);
            this.addView(cameraPreview, new FrameLayout.LayoutParams(-1, -1));
            Context ctx = this.getContext();
            // The provider is shared by the whole app; getInstance hands back the same one.
            ListenableFuture<ProcessCameraProvider> providerFuture = ProcessCameraProvider.getInstance(ctx);
            // The listener runs on the main thread once the provider future completes.
            providerFuture.addListener(new DispatchRunnable(this, 2, providerFuture), ContextCompat.getMainExecutor(this.getContext()));
            return;
        }
        // Video and image sources need an existing directory; otherwise the view stays empty after
        // release.
        if (ref != null && ref.exists() && ref.isDirectory()) {
            String fString = this.subfolder;
            new Thread(new MediaScanTask(this, ref, type, fString)).start();
        }
    }
    public final void release() {
            // Drops every pending handler callback, including the size-change ticks and the
            // delayed task from playSingle.
            handler.removeCallbacksAndMessages(null);
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (videoViews != null) {
            for (VideoView vv : videoViews) {
                if (vv != null) {
                    vv.stopPlayback();
                    this.removeView(vv);
                }
            }
            videoViews = null;
        }
        if (imageViews != null) {
            for (ImageView iv : imageViews) {
                recycleImage(iv);
                this.removeView(iv);
            }
            imageViews = null;
        }
        if (cameraPreview != null) {
            this.removeView(cameraPreview);
            cameraPreview = null;
        }
        fileIndex = -1;
        playing = false;
        started = false;
        completionCallback = null;
    // Clearing mediaPlayer keeps seekIfDrifted and setPlaybackSpeed away from the old player.
    mediaPlayer = null;
        }
    public MediaPlayer mediaPlayer;
    public int seekSkipCount = 0;
    // Seeks the current clip back to the given clock position when it has drifted too far.
    public final void seekIfDrifted(double videoClockMs) {
        // Runs only in single-file mode at speed 1, with a player and a positive clock.
        if (!playing || videoViews == null || mediaPlayer == null || playbackSpeed != 1.0f) return;
        if (videoClockMs <= 0.0) return;
        long nowClock = android.os.SystemClock.elapsedRealtime();
        // Checks are at least 2000 ms apart; the time is taken before the view checks, so a paused
        // view still uses up the window.
        if (nowClock - lastSeekTime < 2000) return;lastSeekTime = nowClock;
        VideoView vv = videoViews[currentIndex];
        if (vv == null || !vv.isPlaying()) return;
        long pos = vv.getCurrentPosition();
        long diff = Math.abs(pos - (long) videoClockMs);
        // Drift up to 300 ms is ignored; 301 to 799 ms must show on two checks in a row before
        // seeking; 800 ms or more seeks at once. Example: position 10000 against clock 10500 gives
        // 500, so the first check only counts it.
        if (diff > 300) {
            if (diff < 800) {
                if (++seekSkipCount < 2) return;
            }
            seekSkipCount = 0;
            try {
                // From API 26 the player seeks to the closest frame; earlier versions use the
                // view's seekTo with an int position.
                if (Build.VERSION.SDK_INT >= 26) {
                    mediaPlayer.seekTo((long) videoClockMs, MediaPlayer.SEEK_CLOSEST);
                } else {
                    vv.seekTo((int) videoClockMs);
                }
            } catch (Exception ignored) {}
        } else {
            seekSkipCount = 0;
        }
    }
    @Override
    public final void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            release();
        }
    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
            super.onSizeChanged(w, h, oldW, oldH);
            if (w > 0 && h > 0) {
                // Removing first keeps repeated size changes from stacking ticks; the three posts
                // run it at 100, 400 and 900 ms.
                handler.removeCallbacks(tickRunnable);
                handler.postDelayed(tickRunnable, 100);handler.postDelayed(tickRunnable, 400);handler.postDelayed(tickRunnable, 900);
            }
        }
    public void setPlaybackSpeed(float speed) {
            // Stored even without a player, since seekIfDrifted skips correction at any speed
            // other than 1.
            playbackSpeed = speed;
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                } catch (Exception ignored) {}
            }
        }
}
