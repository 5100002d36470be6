/*
 * Handles clicks on the splash activity's dialog buttons. Mode 0 opens the help screen. Any other
 * mode clears the activity's blocking-dialog flag and closes its task.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.mivotro.android.HelpActivity;
import com.mivotro.android.SplashActivity;

public final class SplashDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final SplashActivity activity;

    public SplashDialogClickListener(SplashActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                boolean permissionRequested = SplashActivity.permissionRequested;
                // The splash activity is not finished here, so it stays beneath the help activity.
                activity.startActivity(new Intent(activity, HelpActivity.class));
                break;
            }
            default: {
                activity.hasBlockingDialog = false;
                // finishAffinity finishes this activity and every activity below it in the current
                // task that shares its affinity.
                activity.finishAffinity();
                break;
            }
        }
    }
}
