package unnamed;

import android.view.View;
import android.widget.Toast;

import com.mivotro.android.SettingsActivity;

/**
 * Runs one of several small UI tasks; kind picks the case and the type target must have.
 * 6 and 7: poll the player's frame loop again while no lyrics are loaded (PlayerActivity,
 * PlayerActivityATV). 11: hide the overlay indicator. 12: close the score screen after its delay.
 */
public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ActivityRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6:
            case 7:
                ((PlaybackFrameCallback) target).scheduleFrame();
                return;
            case 11:
                ((OverlayIndicatorView) target).setVisibility(View.GONE);
                return;
            case 12:
                // Same as a tap on the score: saves the record and moves on.
                ((ScoreScreenView) target).dismiss(true);
                return;
            case 8:
                // Song list export with an empty library.
                Toast.makeText((SettingsActivity) target, "No songs found to export", Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
    }
}
