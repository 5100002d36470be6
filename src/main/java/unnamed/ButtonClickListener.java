/*
 * Cycles one video player setting per click and writes the new value on the button. onClick reads
 * and updates the activity's playerView, playbackSpeed, player and zoomMode. Speed and aspect
 * clicks step through the tables below, and zoom flips between zoom and fit.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.mivotro.android.VideoPlayerActivity;

/**
 * The video player's option buttons, each showing its current setting: kind 0 steps the playback
 * speed, 1 the aspect mode, 2 turns zoom (crop to fill the screen) on and off.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
    public static final int[] ASPECT_MODES = {
            AspectRatioFrameLayout.RESIZE_MODE_FIT,
            AspectRatioFrameLayout.RESIZE_MODE_FILL,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
    };
    /**
     * Parallel to ASPECT_MODES: a label is found by the same index, so both arrays must keep the
     * same length and order.
     */
    public static final String[] ASPECT_LABELS = {"Fit", "Stretch", "Fit Width", "Fit Height"};

    public final VideoPlayerActivity activity;
    public final Button button;
    public final int kind;

    public ButtonClickListener(VideoPlayerActivity activity, Button button, int kind) {
        this.activity = activity;
        this.button = button;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        PlayerView playerView = activity.playerView;
        switch (kind) {
            case 0: {
                // The next speed after the current one, back to the slowest after the fastest.
                int next = 0;
                // Picks the first table speed above the current one: 1.0 gives 1.25. At 2.0
                // nothing is larger, so next stays 0 and wraps to 0.5. An off-table speed such as
                // 0.9 moves to 1.0.
                for (int i = 0; i < SPEEDS.length; i++) {
                    if (SPEEDS[i] > activity.playbackSpeed) {
                        next = i;
                        break;
                    }
                }
                activity.playbackSpeed = SPEEDS[next];
                // With no player yet, the speed is still stored on the activity and shown on the
                // button.
                if (activity.player != null) {
                    activity.player.setPlaybackSpeed(activity.playbackSpeed);
                }
                button.setText(activity.playbackSpeed + "x");
                return;
            }
            case 1: {
                // Zoom is left for the aspect mode after the current one.
                int next = 0;
                // Fit Height (index 3) gives (3 + 1) % 4 = 0, Fit. A mode missing from the table,
                // such as zoom, leaves next at 0, which is also Fit.
                for (int i = 0; i < ASPECT_MODES.length; i++) {
                    if (ASPECT_MODES[i] == playerView.getResizeMode()) {
                        next = (i + 1) % ASPECT_MODES.length;
                        break;
                    }
                }
                activity.zoomMode = 0;
                playerView.setResizeMode(ASPECT_MODES[next]);
                button.setText(ASPECT_LABELS[next]);
                return;
            }
            default:
                // Every kind other than 0 and 1 lands here, not only kind 2.
                activity.zoomMode = activity.zoomMode == 0 ? 1 : 0;
                playerView.setResizeMode(activity.zoomMode == 1
                        ? AspectRatioFrameLayout.RESIZE_MODE_ZOOM : AspectRatioFrameLayout.RESIZE_MODE_FIT);
                button.setText(activity.zoomMode == 1 ? "Zoom On" : "Zoom Off");
        }
    }
}
