package unnamed;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows the result of an update check. A newer version is offered with its changelog; "Update"
 * starts the download (SettingsDialogClickListener default). A forced update cannot be put off.
 */
public final class UpdateAvailableRunnable implements Runnable {
    public final int versionCode;
    public final int currentVersionCode;
    public final int comparison;
    public final UpdateCallback callback;
    public final UpdateInfo info;
    public final String currentVersionName;

    public UpdateAvailableRunnable(int versionCode, int currentVersionCode, int comparison, UpdateCallback callback, UpdateInfo info, String currentVersionName) {
        this.versionCode = versionCode;
        this.currentVersionCode = currentVersionCode;
        this.comparison = comparison;
        this.callback = callback;
        this.info = info;
        this.currentVersionName = currentVersionName;
    }

    @Override
    public final void run() {
        callback.dismissDialog();
        Activity activity = callback.activity;
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The version names decide; the version codes only when the names are equal or unreadable.
        boolean newer = comparison > 0 || (comparison == 0 && versionCode > currentVersionCode);
        if (!newer) {
            if (!callback.silent) {
                new AlertDialog.Builder(activity)
                        .setTitle("No Update Available")
                        .setMessage("You are using the latest version (" + currentVersionName + ").")
                        .setPositiveButton("OK", null)
                        .show();
            }
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Update Available")
                .setMessage("MivoTro v" + info.versionName + " is available (installed: v" + currentVersionName + ").\n\n" + info.changelog)
                .setPositiveButton("Update", new SettingsDialogClickListener(callback, activity, info, 5))
                .setCancelable(!info.forceUpdate);
        if (!info.forceUpdate) {
            builder.setNegativeButton("Later", null);
        }
        builder.show();
    }
}
