package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/** Progress dialog views of the APK download and what to do on progress and failure. */
public final class DownloadCallback {
    public UpdateClient client;
    public ProgressBar progressBar;
    public TextView bytesView;
    public Dialog dialog;
    public Activity activity;

    /** Without a known size the bar runs indeterminate and only the text moves. */
    public final void onResult(int percent, String text, boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
            if (!indeterminate) {
                progressBar.setProgress(percent);
            }
        }
        if (bytesView != null) {
            bytesView.setText(text);
        }
    }

    public final void onError(String message) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Download Failed")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
