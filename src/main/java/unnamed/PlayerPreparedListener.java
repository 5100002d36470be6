/*
 * Once a MediaPlayer is prepared, hands it to the SlideshowView, mutes it and turns off looping.
 */
package unnamed;

import android.media.MediaPlayer;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final SlideshowView slideshowView;

    public PlayerPreparedListener(SlideshowView slideshowView) {
        this.slideshowView = slideshowView;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        SlideshowView slideshowView = this.slideshowView;
        slideshowView.mediaPlayer = mediaPlayer;
        mediaPlayer.setVolume(0.0f, 0.0f);
        mediaPlayer.setLooping(false);
        // A non-default speed is applied through PlaybackParams; any exception is swallowed, which
        // leaves the player's speed unchanged.
        if (slideshowView.playbackSpeed != 1.0f) {
            try {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(slideshowView.playbackSpeed));
            } catch (Exception unused) {
            }
        }
    }
}
