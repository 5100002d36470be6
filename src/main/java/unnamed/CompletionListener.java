package unnamed;

import android.media.MediaPlayer;

/**
 * End of a played media; kind picks the case and the type target must have. 0: a background
 * video of the SlideshowView playlist ended, the next one is shown. 1: the ScoreScreenView fanfare
 * ended, its player is released. 2: the single video of SlideshowView.playSingle ended; its
 * callback runs if the video never got to run it.
 */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final Object target;
    public final int kind;

    public CompletionListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch (kind) {
            case 0:
                ((SlideshowView) target).advance();
                return;
            case 1: {
                ScoreScreenView view = (ScoreScreenView) target;
                if (view.mediaPlayer == mediaPlayer) {
                    view.mediaPlayer = null;
                }
                mediaPlayer.release();
                return;
            }
            default: {
                SlideshowView view = (SlideshowView) target;
                // Cleared before it runs, so the callback runs at most once.
                Runnable callback = view.completionCallback;
                view.completionCallback = null;
                if (callback != null) {
                    callback.run();
                }
                return;
            }
        }
    }
}
