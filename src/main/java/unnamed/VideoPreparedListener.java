package unnamed;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.widget.VideoView;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int mode;
    public final View view;
    public final Object extra;

    /**
     * A nonzero mode means an lf with an optional listener. Zero means an mf with a VideoView.
     */
    public VideoPreparedListener(View view, Object obj, int i) {
        this.mode = i;
        this.view = view;
        this.extra = obj;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        if (this.mode != 0) {
            lf ratioView = (lf) this.view;
            android.media.MediaPlayer.OnPreparedListener onPreparedListener = (android.media.MediaPlayer.OnPreparedListener) this.extra;
            int i = lf.N;
            // Both sizes must be positive so the division is defined, e.g. 1920x1080 gives about
            // 1.778. Layout is requested only when the ratio changes.
            if (mediaPlayer.getVideoWidth() > 0 && mediaPlayer.getVideoHeight() > 0) {
                float videoWidth = ((float) mediaPlayer.getVideoWidth()) / ((float) mediaPlayer.getVideoHeight());
                if (videoWidth != ratioView.L) {
                    ratioView.L = videoWidth;
                    ratioView.requestLayout();
                }
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mediaPlayer);
                return;
            }
            return;
        }
        VideoView videoView = (VideoView) this.extra;
        ((mf) this.view).e0 = mediaPlayer;

        float f = 0.0f;
        // A volume of 0 on both channels mutes playback.
        mediaPlayer.setVolume(f, f);

        mediaPlayer.setLooping(false);
        // Speed is changed only when d0 differs from 1.0. If that fails, the default speed stays.
        if (((mf) this.view).d0 != 1.0f) {
            try {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(((mf) this.view).d0));
            } catch (Exception e) {
            }
        }
        ((mf) this.view).h0 = 0;
        ((mf) this.view).c0 = SystemClock.elapsedRealtime() + 3000;
        // b0 is cleared before it runs, so each pending runnable runs at most once.
        Runnable runnable = ((mf) this.view).b0;
        ((mf) this.view).b0 = null;
        if (runnable != null) {
            runnable.run();
        }
        // Starts only after all the player settings above are applied.
        videoView.start();
    }
}
