/*
 * Full-screen FrameLayout that shows background media picked from AppSettings: video files in two
 * alternating VideoViews (type 0), jpg/png image files (type 1) or a camera-backed ScaleImageView
 * (type 2). updateMedia compares the current settings with what was last loaded and calls load
 * only when something relevant changed. load records the folder, calls reset, and then either
 * builds the camera view or starts a MediaLoadTask thread. reset removes every child view, pending
 * handler callback and executor, so each load starts from an empty view. pausePlayback,
 * resumePlayback and syncPlayback act on videoViews[currentIndex], and only while running is set.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

public final class MediaSlideshowView extends FrameLayout {

    public static final int DEFAULT_MEDIA_TYPE = 0;
    /**
     * Set by play after its reset call and cleared again by reset.
     */
    public Runnable completionCallback;

    /**
     * Holds the two views built by createVideoViews; null after reset, and every user checks for
     * null first.
     */
    public VideoView[] videoViews;
    public ImageView[] imageViews;
    /**
     * Index into videoViews of the view currently shown; showNext toggles it between 0 and 1.
     */
    public int currentIndex = 0; 

    /**
     * Values used here: 0 for video files, 1 for jpg/png images, 2 for the camera view.
     */
    public int mediaType = DEFAULT_MEDIA_TYPE;
    
    /**
     * Starts at -1, which no real setting equals, so the first updateMedia in mode 2 always counts
     * as a change and loads.
     */
    public int lastAspectMode = -1;
    /**
     * Starts at -1 for the same reason, so the first updateMedia in image mode always counts as a
     * change.
     */
    public int lastScaleMode = -1;
    
    public List mediaFiles = new ArrayList();
    /**
     * Starts at -1 so the first (fileIndex + 1) % size gives 0; reset puts it back to -1.
     */
    public int fileIndex = -1;
    public ExecutorService executor;

    public boolean running = false;
    public boolean active = false;

    /**
     * Main-looper handler; reset calls removeCallbacksAndMessages(null) on it, which also cancels
     * the delayed relayout posts.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ScaleImageView scaleImageView;
    /**
     * Resolved folder of the last load; updateMedia compares it with the new folder to decide
     * whether to reload.
     */
    public File currentFile;
    public String folderName = "";
    /**
     * elapsedRealtime of the last sync check; syncPlayback uses it to allow at most one check
     * every 2000 ms.
     */
    public long lastSeekTime = 0;

    public float playbackSpeed = 1.0f;

    public MediaPlayer mediaPlayer;

    /**
     * Counts consecutive checks in which drift was moderate (over 300 ms but under 800 ms).
     */
    public int seekStrikeCount = 0;

    public MediaSlideshowView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    /**
     * Recycles the bitmap behind an ImageView's BitmapDrawable and then clears the drawable, so
     * the view never draws a recycled bitmap; views that are not ImageViews are left untouched.
     */
    public static void recycleImage(View v) {
        if (v instanceof ImageView) {
            ImageView iv = (ImageView) v;
            Drawable drawable = iv.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            iv.setImageDrawable(null);
        }
    }

    /**
     * Sizes a child view to a centered 16:9 box (mode 3) or 4:3 box (mode 4) inside this view; any
     * other mode uses -1 by -1, which equals MATCH_PARENT.
     */
    public final void applyAspect(View v, int mode) {
        if (v == null) return;

        int viewW = getWidth();
        int viewH = getHeight();

        // Not laid out yet: retry once the view has a size.
        if (viewW <= 0 || viewH <= 0) {
            post(() -> applyAspect(v, mode));
            return;
        }

        int targetW = -1;
        int targetH = -1;

        if (mode == 3 || mode == 4) {
            float ratio = (mode == 3) ? (16f / 9f) : (4f / 3f);

            // Tries full width first; for a 1080x1920 view in mode 3 this gives 1080x607, which
            // fits.
            targetW = viewW;
            targetH = (int) (viewW / ratio);

            // If the box is too tall, it is bounded by height instead: a 1920x1080 view in mode 4
            // first gives 1920x1440, which becomes 1440x1080.
            if (targetH > viewH) {
                targetH = viewH;
                targetW = (int) (viewH * ratio);
            }
        }

        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // New params are set only when the size differs or the type is not this layout's own, so
        // repeated calls with the same size do not trigger another layout request.
        if (!(lp instanceof LayoutParams) || lp.width != targetW || lp.height != targetH) {
            LayoutParams newLp = new LayoutParams(targetW, targetH);
            newLp.gravity = Gravity.CENTER;
            v.setLayoutParams(newLp);
        }
    }

    /**
     * Advances the two-view video rotation; it does nothing unless in video mode with files
     * loaded, and it also does nothing while running is set.
     */
    public final void showNext() {
        if (mediaType != 0 || running || mediaFiles.isEmpty() || videoViews == null) return;

        VideoView videoViewCurrent = videoViews[currentIndex];
        int nextIdx = (currentIndex + 1) % videoViews.length;
        VideoView videoViewNext = videoViews[nextIdx];

        // A hidden current view means nothing has started yet: the current view plays the next
        // file and the other view is preloaded.
        if (videoViewCurrent.getVisibility() != VISIBLE) {
            // With three files, the first call plays file 0 and preloads file 1; the next call
            // plays view 1 and preloads file 2 into view 0; the next preload wraps to file 0.
            fileIndex = (fileIndex + 1) % mediaFiles.size();
            videoViewCurrent.setVideoURI(Uri.fromFile((File) mediaFiles.get(fileIndex)));
            videoViewCurrent.setVisibility(VISIBLE);
            videoViewCurrent.start();
            prepareNextFile(videoViewNext);
        } else {
            // The preloaded view is started before the old one is hidden and stopped, which keeps
            // the gap between clips short.
            videoViewNext.setVisibility(VISIBLE);
            videoViewNext.start();
            videoViewCurrent.setVisibility(GONE);
            videoViewCurrent.stopPlayback();
            
            currentIndex = nextIdx;
            // The view just stopped becomes the next preload target.
            prepareNextFile(videoViewCurrent);
        }
    }

    /**
     * Moves to the next file cyclically and sets its URI on the given view without starting it.
     */
    public final void prepareNextFile(VideoView v) {
        if (mediaFiles.isEmpty()) return;
        fileIndex = (fileIndex + 1) % mediaFiles.size();
        v.setVideoURI(Uri.fromFile((File) mediaFiles.get(fileIndex)));
    }

    /**
     * Video mode re-lays out each visible view and restarts any that stopped; image mode reapplies
     * the scale setting to each image view.
     */
    public final void refreshViews() {
        if (mediaType == 0 && videoViews != null) {
            for (VideoView v : videoViews) {
                if (v != null && v.getVisibility() == VISIBLE) {
                    v.requestLayout();
                    if (!v.isPlaying()) v.start();
                }
            }
        } else if (mediaType == 1 && imageViews != null) {
            for (ImageView iv : imageViews) {
                if (iv != null) applyScaleType(iv);
            }
        }
    }

    /**
     * Pauses only the current view, and only if it is playing.
     */
    public final void pausePlayback() {
        if (!running) return;

        if (videoViews != null && currentIndex >= 0 && currentIndex < videoViews.length) {
            VideoView videoView = videoViews[currentIndex];
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    /**
     * Resumes only the current view, and only if it is not already playing.
     */
    public final void resumePlayback() {
        if (!running) return;

        if (videoViews != null && currentIndex >= 0 && currentIndex < videoViews.length) {
            VideoView videoView = videoViews[currentIndex];
            if (videoView != null && !videoView.isPlaying()) {
                videoView.start();
            }
        }
    }

    public final RelayoutRunnable relayoutRunnable = new RelayoutRunnable(this, 0);

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Tears everything down when the view leaves the window, which cancels handler posts and
        // stops playback.
        reset();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            // removeCallbacks drops all pending copies of this runnable, so a burst of size
            // changes leaves just one set of three delayed posts.
            handler.removeCallbacks(relayoutRunnable);
            handler.postDelayed(relayoutRunnable, 100);
            handler.postDelayed(relayoutRunnable, 400);
            handler.postDelayed(relayoutRunnable, 900);
        }
    }

    /**
     * A null or missing folder runs onComplete at once and changes nothing; otherwise the view is
     * reset and the given file plays in the first video view.
     */
    public final void play(File folder, UiRunnable onComplete) {
        if (folder == null || !folder.exists()) {
            onComplete.run();
            return;
        }

        reset();
        mediaType = 0;
        running = true;
        active = true;
        setBackgroundColor(Color.BLACK);

        createVideoViews();

        // Assigned after reset, because reset sets completionCallback to null.
        this.completionCallback = onComplete;
        
        if (videoViews != null && videoViews.length > 0) {
            VideoView firstView = videoViews[currentIndex];
            // These listeners replace the ones createVideoViews set on the first view; the second
            // view keeps its original listeners.
            firstView.setOnPreparedListener(new VideoPreparedListener(this, firstView, 0));
            firstView.setOnErrorListener(new PlayerErrorListener(this, 0));
            firstView.setOnCompletionListener(new LoopCompletionListener(1));

            firstView.setVideoURI(Uri.fromFile(folder));
            firstView.setVisibility(VISIBLE);

            // This delayed post is cancelled by any later reset, because reset clears every
            // handler callback.
            handler.postDelayed(new RelayoutRunnable(this, 3), 4000);
        }
    }

    /**
     * Reloads when playing, or when no videos or files are present; otherwise it leaves the
     * current state. Type 1 reads the image folder and other types read the video folder, both
     * with no selected path.
     */
    public final void reloadMedia() {
        if (running || videoViews == null || mediaFiles == null || mediaFiles.isEmpty()) {
            running = false;

            int type = AppSettings.getBackgroundType(getContext());

            File rootFolder;
            if (type == 1) {
                rootFolder = AppSettings.getImageFolder(getContext(), null);
            } else {
                rootFolder = AppSettings.getVideoFolder(getContext(), null);
            }

            String targetFolder = AppSettings.getVideoSubfolder(getContext());
            load(type, rootFolder, targetFolder);
        }
    }

    /**
     * Reloads only when a setting that matters for the current mode has changed. The type always
     * matters; in mode 2 only the aspect setting, in mode 0 the folder and subfolder, and in mode
     * 1 the folder and scale mode.
     */
    public final void updateMedia(File selectedFile) {
        int currentMode = AppSettings.getBackgroundType(getContext());
        String targetFolder = AppSettings.getVideoSubfolder(getContext());
        int aspect = AppSettings.getCameraSetting(getContext());
        int scaleMode = AppSettings.getImageMode(getContext());

        String selectedPath = (selectedFile != null) ? selectedFile.getAbsolutePath() : null;

        File rootFolder;
        if (currentMode == 1) {
            rootFolder = AppSettings.getImageFolder(getContext(), selectedPath);
        } else {
            rootFolder = AppSettings.getVideoFolder(getContext(), selectedPath);
        }
        // Image mode compares against the same fallback folder that load would pick.
        if (currentMode == 1 && (rootFolder == null || !rootFolder.exists() || !AppSettings.isValidFolder(rootFolder))) {
            File defaultFolder = AppSettings.getImageFolder(getContext(), null);
            if (defaultFolder != null && defaultFolder.exists()) rootFolder = defaultFolder;
        }

        boolean typeChanged = (currentMode != mediaType);

        boolean mpvChanged = (currentMode == 2) && (aspect != lastAspectMode);

        // rootFolder is compared with currentFile, which load stores after its own image-folder
        // fallback, so both sides must resolve the same way.
        boolean videoPathChanged = (currentMode != 2) && (rootFolder != null) && !rootFolder.equals(currentFile);

        boolean foldersChanged = (currentMode == 0) && !Objects.equals(targetFolder, folderName);

        boolean gifChanged = (currentMode == 1) && (scaleMode != lastScaleMode);

        if (typeChanged || mpvChanged || videoPathChanged || foldersChanged || gifChanged) {
            // Both remembered modes are updated on any reload, whatever triggered it.
            lastAspectMode = aspect;
            lastScaleMode = scaleMode;

            load(currentMode, rootFolder, targetFolder);
        }
    }

    /**
     * Builds a shuffled file list. For type 0, "AUTO" (any case) scans the whole tree; a named
     * subfolder is scanned one level deep and, if that yields nothing, the root tree is scanned;
     * no subfolder scans the root one level deep and then falls back to the whole tree. Type 1
     * always scans the whole tree, and other types return an empty list. scanFolder filters by the
     * mediaType field, not by type, so mediaType must already be set.
     */
    public final ArrayList collectMediaFiles(int type, File folder, String subfolder) {
        ArrayList files = new ArrayList();
        if (type == 0) {
            if ("AUTO".equalsIgnoreCase(subfolder)) {
                scanFolder(folder, files, true);
            } else if (subfolder != null && !subfolder.isEmpty()) {
                File subfolderFile = new File(folder, subfolder);
                if (subfolderFile.exists() && subfolderFile.isDirectory()) {
                    scanFolder(subfolderFile, files, false);
                }
                if (files.isEmpty()) {
                    scanFolder(folder, files, true);
                }
            } else {
                scanFolder(folder, files, false);
                if (files.isEmpty()) {
                    scanFolder(folder, files, true);
                }
            }
        } else if (type == 1) {
            scanFolder(folder, files, true);
        }
        Collections.shuffle(files);
        return files;
    }

    public final void scanFolder(File folder, ArrayList files, boolean recursive) {
        // listFiles returns null for a non-directory or on an I/O error; that folder is then
        // skipped.
        File[] entries = folder.listFiles();
        if (entries == null) return;

        for (File entry : entries) {
            if (entry.isDirectory()) {
                if (recursive) {
                    scanFolder(entry, files, true);
                }
            } else {
                // Lower-cased first, so ".MP4" and ".Jpg" match too.
                String name = entry.getName().toLowerCase();
                if (mediaType != 0) {
                    if (mediaType == 1 && (name.endsWith(".jpg") || name.endsWith(".png"))) {
                        files.add(entry);
                    }
                } else if (name.endsWith(".mp4") || name.endsWith(".mkv") || name.endsWith(".avi")) {
                    files.add(entry);
                }
            }
        }
    }

    public final void createVideoViews() {
        // Two views alternate so the next clip is prepared while the current one plays.
        videoViews = new VideoView[2];
        for (int i = 0; i < 2; i++) {
            SlideVideoView vv = new SlideVideoView(this, getContext());
            vv.setVisibility(GONE);

            vv.setOnPreparedListener(new PreparedListener(this));

            vv.setOnInfoListener(new InfoListener());

            // setAudioAttributes exists on VideoView only from API 26; older devices keep the
            // default attributes.
            if (Build.VERSION.SDK_INT >= 26) {
                vv.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());
            }

            vv.setOnCompletionListener(new SlideCompletionListener(this, 0));
            vv.setOnErrorListener(new PlayerErrorListener(this, 1));

            videoViews[i] = vv;

            // Both views fill this layout and overlap; visibility decides which one shows.
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            addView(vv, lp);
        }
        // The rotation always starts at view 0.
        currentIndex = 0;
    }

    public final void load(int type, File rootFolder, String targetFolder) {
        // Set first, because scanFolder filters files by this field during the background scan.
        mediaType = type;

        File resolvedFolder = rootFolder;
        if (mediaType == 1 && (rootFolder == null || !rootFolder.exists() || !AppSettings.isValidFolder(rootFolder))) {
            File defaultFolder = AppSettings.getImageFolder(getContext(), null);
            if (defaultFolder != null && defaultFolder.exists()) {
                resolvedFolder = defaultFolder;
            }
        }

        // Stored before reset, which leaves currentFile and folderName as they are, so updateMedia
        // can compare against them later.
        this.currentFile = resolvedFolder;
        this.folderName = (targetFolder != null) ? targetFolder : "";

        reset();

        if (type == 2) {
            Context ctx = getContext();
            // The camera view gets a transparent background in place of the black one used for
            // video.
            setBackgroundColor(Color.TRANSPARENT);

            scaleImageView = new ScaleImageView(ctx);
            scaleImageView.setScaleType(ScaleMode.FILL_CENTER);
            addView(scaleImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            updateImageView();

            // Shared camera provider: its initialization future is created only once.
            androidx.camera.lifecycle.b cameraProvider = androidx.camera.lifecycle.b.f;
            AsyncResult initFuture;
            synchronized (cameraProvider.a) {
                initFuture = cameraProvider.b;
                if (initFuture == null) {
                    CameraRuntime cameraRuntime = new CameraRuntime(ctx);
                    initFuture = FutureAdapter.getFuture(new CameraInitTask(cameraProvider, 5, cameraRuntime));
                    cameraProvider.b = initFuture;
                }
            }

            // The init future is mapped through the settings value getter on the app executor, and
            // the result is handled on the main thread by UpdateErrorRunnable.
            SettingValueGetter valueGetter = new SettingValueGetter(ctx, 0);
            TaskExecutor transformExecutor = AppSettings.getExecutor();
            ChainedFuture cameraFuture = FutureChains.transform(
                    initFuture,
                    new MappingFunction(valueGetter),
                    transformExecutor
            );

            cameraFuture.addListener(new UpdateErrorRunnable(this, 5, cameraFuture),
                    ContextExecutors.getMainExecutor(getContext()));

        } else {
            // A missing or non-directory folder ends the load here; reset has already cleared the
            // view, so it stays empty.
            if (resolvedFolder == null || !resolvedFolder.exists() || !resolvedFolder.isDirectory()) return;

            final File finalRoot = resolvedFolder;
            final String finalFolder = this.folderName;
            final int techniquePost = type;

            // Files are collected on a plain background thread from values captured now, so later
            // field changes do not affect this load.
            new Thread(new MediaLoadTask(this, finalRoot, techniquePost, finalFolder)).start();
        }
    }

    /**
     * Stops everything and removes all child views. It keeps currentFile, folderName,
     * lastAspectMode and lastScaleMode, which updateMedia uses for change detection.
     */
    public final void reset() {
        handler.removeCallbacksAndMessages(null);

        if (executor != null) {
            // shutdownNow interrupts running tasks and drops queued ones, and the executor is not
            // reused afterwards.
            executor.shutdownNow();
            executor = null;
        }

        if (videoViews != null) {
            for (VideoView vv : videoViews) {
                if (vv != null) {
                    vv.stopPlayback();
                    removeView(vv);
                }
            }
            videoViews = null;
        }

        if (imageViews != null) {
            for (ImageView iv : imageViews) {
                recycleImage(iv);
                removeView(iv);
            }
            imageViews = null;
        }

        if (scaleImageView != null) {
            removeView(scaleImageView);
            scaleImageView = null;
        }
        
        fileIndex = -1;
        running = false;
        active = false;
        completionCallback = null;
        mediaPlayer = null;
    }

    /**
     * Nudges the current video toward a master time in ms. It skips when not running, with no
     * MediaPlayer, at any speed other than 1.0, for a target of 0 or less, or within 2000 ms of
     * the previous check.
     */
    public final void syncPlayback(double targetMasterTimeMs) {
        if (!running || videoViews == null || mediaPlayer == null) return;

        if (playbackSpeed != 1.0f) return;

        if (targetMasterTimeMs <= 0.0d) return;

        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastSeekTime < 2000) {
            return;
        }

        // Updated before the playing check, so a check that finds the view paused still uses up
        // the 2-second window.
        lastSeekTime = currentTime;

        VideoView currentVideoView = videoViews[currentIndex];
        if (currentVideoView == null || !currentVideoView.isPlaying()) {
            return;
        }

        long currentPosition = currentVideoView.getCurrentPosition();
        long targetTimeMs = (long) (targetMasterTimeMs);

        long diff = Math.abs(currentPosition - targetTimeMs);

        // Drift above 300 ms is corrected; below 800 ms only on the second consecutive strike.
        if (diff > 300) {
            if (diff < 800) {
                seekStrikeCount++;
                if (seekStrikeCount < 2) {
                    return;
                }
            }

            seekStrikeCount = 0;

            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    // From API 26 the seek goes through the MediaPlayer with a long time; older
                    // devices use VideoView.seekTo with an int in ms.
                    PipParamsHelper.seekTo(mediaPlayer, targetTimeMs);
                } else {
                    currentVideoView.seekTo((int) targetMasterTimeMs);
                }
            } catch (Exception e) {
            }
        } else {
            seekStrikeCount = 0;
        }
    }

    /**
     * Scale modes 1 and 5 fit the whole frame in the view; all others fill it. applyAspect then
     * boxes modes 3 and 4 to 16:9 or 4:3.
     */
    public final void updateImageView() {
        if (scaleImageView == null) return;
        int scale = AppSettings.getDisplayScaleMode(getContext());

        boolean fillViewport = (scale == 1 || scale == 5);

        scaleImageView.setScaleType(fillViewport ? ScaleMode.FIT_CENTER : ScaleMode.FILL_CENTER);

        applyAspect(scaleImageView, scale);
    }

    public final void applyScaleType(ImageView iv) {
        int scale = AppSettings.getDisplayScaleMode(getContext());
        switch (scale) {
            default:
                iv.setScaleType(ScaleType.CENTER_CROP);
                break;
            case 1:
                iv.setScaleType(ScaleType.FIT_CENTER);
                break;
            case 2:
            case 3:
            case 4:
                iv.setScaleType(ScaleType.FIT_XY);
                break;
            case 5:
                iv.setScaleType(ScaleType.CENTER_INSIDE);
                break;
        }
        // Runs after the scale type is set, so in modes 3 and 4 a FIT_XY image is stretched into
        // the letterboxed 16:9 or 4:3 box.
        applyAspect(iv, scale);
    }

    /**
     * The speed is stored even when not running, and any value other than 1.0 turns off
     * syncPlayback. It is applied at once only if a MediaPlayer is held, and errors from the
     * player are ignored.
     */
    public void setPlaybackSpeed(float speed) {
        this.playbackSpeed = speed;

        if (!running) return;

        if (mediaPlayer != null) {
            try {
                PlaybackParams params = mediaPlayer.getPlaybackParams();
                params.setSpeed(speed);
                mediaPlayer.setPlaybackParams(params);
            } catch (Exception e) {
            }
        }
    }
}
