/*
 * Handles MediaPlayer errors for a slideshow view in one of two ways, picked by the kind given at
 * construction; every path reports the error as handled.
 */
package unnamed;

import android.media.MediaPlayer;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {

    public final int kind;
    public final MediaSlideshowView owner;

    public PlayerErrorListener(MediaSlideshowView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        switch (kind) {
            case 0: {
                MediaSlideshowView view = owner;
                Runnable cb = view.completionCallback;
                // Clearing the field before running the callback keeps a later error from running
                // the same callback again.
                view.completionCallback = null;
                if (cb != null) {
                    cb.run();
                }
                // Returning true tells MediaPlayer the error was handled, so its completion
                // listener is not called.
                return true;
            }
            // Any kind other than 0 advances the slideshow instead.
            default: {
                owner.showNext();
                return true;
            }
        }
    }
}
