package unnamed;

import android.content.Intent;
import android.view.View;

import com.mivotro.android.HelpActivity;
import com.mivotro.android.SettingsActivity;
import com.mivotro.android.SplashActivity;

/**
 * The splash action buttons shown when no songs were found: 0 opens Settings (to pick or fetch a
 * song folder), 1 opens Help. The splash stays underneath.
 */
public final class SplashButtonListener implements View.OnClickListener {
    public final SplashActivity activity;
    public final int button;

    public SplashButtonListener(SplashActivity activity, int button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        switch (this.button) {
            case 0:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                return;
            default:
                activity.startActivity(new Intent(activity, HelpActivity.class));
        }
    }
}
