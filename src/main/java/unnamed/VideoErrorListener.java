package unnamed;

import android.media.MediaPlayer;

/**
 * A background video of SlideshowView failed. Kind 0 (the single video of playSingle) runs the
 * pending callback, so the song starts without its video; kind 1 (the playlist) moves on to the
 * next video. Returning true keeps MediaPlayer from also calling the completion listener.
 */
public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final SlideshowView view;
    public final int kind;

    public VideoErrorListener(SlideshowView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (kind == 0) {
            Runnable callback = view.completionCallback;
            view.completionCallback = null;
            if (callback != null) {
                callback.run();
            }
            return true;
        }
        view.advance();
        return true;
    }
}
