package unnamed;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Result side of one update check: the client that ran it, the progress dialog (null when
 * silent), the activity and the silent flag.
 */
public final class UpdateCallback {
    public final UpdateClient client;
    public final AlertDialog dialog;
    public final Activity activity;
    public final boolean silent;

    public UpdateCallback(UpdateClient client, AlertDialog dialog, Activity activity, boolean silent) {
        this.client = client;
        this.dialog = dialog;
        this.activity = activity;
        this.silent = silent;
    }

    public final void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /** Silent checks show nothing; others show the message if the activity is still alive. */
    public final void showUpdateError(String message) {
        dismissDialog();
        if (!silent && !activity.isFinishing() && !activity.isDestroyed()) {
            new AlertDialog.Builder(activity)
                    .setTitle("Update Check Failed")
                    .setMessage(message)
                    .setPositiveButton("OK", null)
                    .show();
        }
    }
}
