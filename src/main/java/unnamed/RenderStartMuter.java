/*
 * Mutes the player on both channels when it reports info code 3, video rendering start, and
 * returns false, leaving the event unhandled.
 */
package unnamed;

import android.media.MediaPlayer;

public final class RenderStartMuter implements MediaPlayer.OnInfoListener {
    @Override
    public final boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
        if (what == 3) {
            mp.setVolume(0.0f, 0.0f);
        }
        return false;
    }
}
