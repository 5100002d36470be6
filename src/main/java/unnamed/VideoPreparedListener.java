package unnamed;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.widget.VideoView;

import androidx.media3.ui.AspectRatioFrameLayout;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int mode;
    public final View view;
    public final Object extra;

    /**
     * A nonzero mode means an AspectRatioFrameLayout with an optional listener. Zero means a SlideshowView with a VideoView.
     */
    public VideoPreparedListener(View view, Object obj, int i) {
        this.mode = i;
        this.view = view;
        this.extra = obj;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        if (this.mode != 0) {
            AspectRatioFrameLayout ratioView = (AspectRatioFrameLayout) this.view;
            android.media.MediaPlayer.OnPreparedListener onPreparedListener = (android.media.MediaPlayer.OnPreparedListener) this.extra;
            // Both sizes must be positive so the division is defined, e.g. 1920x1080 gives about
            // 1.778. setAspectRatio requests layout only when the ratio changes.
            if (mediaPlayer.getVideoWidth() > 0 && mediaPlayer.getVideoHeight() > 0) {
                float videoWidth = ((float) mediaPlayer.getVideoWidth()) / ((float) mediaPlayer.getVideoHeight());
                ratioView.setAspectRatio(videoWidth);
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mediaPlayer);
                return;
            }
            return;
        }
        VideoView videoView = (VideoView) this.extra;
        ((SlideshowView) this.view).mediaPlayer = mediaPlayer;

        float f = 0.0f;
        // A volume of 0 on both channels mutes playback.
        mediaPlayer.setVolume(f, f);

        mediaPlayer.setLooping(false);
        // Speed is changed only when it differs from 1.0. If that fails, the default speed stays.
        if (((SlideshowView) this.view).playbackSpeed != 1.0f) {
            try {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(((SlideshowView) this.view).playbackSpeed));
            } catch (Exception e) {
            }
        }
        ((SlideshowView) this.view).seekSkipCount = 0;
        ((SlideshowView) this.view).lastSeekTime = SystemClock.elapsedRealtime() + 3000;
        // The callback is cleared before it runs, so it runs at most once.
        Runnable runnable = ((SlideshowView) this.view).completionCallback;
        ((SlideshowView) this.view).completionCallback = null;
        if (runnable != null) {
            runnable.run();
        }
        // Starts only after all the player settings above are applied.
        videoView.start();
    }
}
