/*
 * Drives the audio player's play and pause buttons, then has the activity swap which button is
 * visible.
 */
package unnamed;

import android.view.View;

import com.mivotro.android.AudioPlayerActivity;

/**
 * The audio player's own play (kind 0) and pause (kind 1) buttons.
 */
public final class TransportClickListener implements View.OnClickListener {
    public final AudioPlayerActivity activity;
    public final int kind;

    public TransportClickListener(AudioPlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Clicks before a player exists do nothing.
        if (activity.player == null) return;
        if (kind == 0) {
            activity.player.play();
        } else {
            activity.player.pause();
        }
        // True after play, false after pause, so the shown button follows the new state.
        activity.updatePlayPauseVisibility(kind == 0);
    }
}
