/*
 * Forwards a tap on a player button to the activity's player, keeps its paused flag in step and
 * refreshes the play/pause buttons.
 */
package unnamed;

import android.view.View;

import com.mivotro.android.VideoPlayerActivity;

/**
 * The video player's own buttons: kind 0 play, 1 pause, 2 stop (ends playback and closes the
 * player).
 */
public final class ControlClickListener implements View.OnClickListener {
    public final VideoPlayerActivity activity;
    public final int kind;

    public ControlClickListener(VideoPlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Without a player, every kind does nothing, stop included.
        if (activity.player == null) return;
        switch (kind) {
            case 0:
                activity.player.play();
                activity.paused = false;
                break;
            case 1:
                activity.player.pause();
                activity.paused = true;
                break;
            // Any kind but 0 or 1 stops and returns before the refresh, as the activity is
            // closing.
            default:
                activity.player.stop();
                activity.finish();
                return;
        }
        activity.updatePlayPauseVisibility(!activity.paused);
    }
}
