package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

/**
 * One prebuilt download run: its progress dialog (layout dialog_download_progress, titleView =
 * tv_download_status, statusView = tv_download_bytes), the activity and the target folder.
 */
public final class DownloadState {
    public Dialog dialog;
    public Activity activity;
    public ProgressBar progressBar;
    public TextView statusView;
    public TextView titleView;
    public File targetDir;
}
