/*
 * Shows a long toast on the activity telling whether the song list export worked; on success the
 * message names the two files built from fileName.
 */
package unnamed;

import android.widget.Toast;

import com.mivotro.android.SettingsActivity;

/**
 * Reports the song list export on the UI thread.
 */
public final class ExportResultRunnable implements Runnable {
    public final SettingsActivity activity;
    public final boolean success;
    public final String fileName;

    public ExportResultRunnable(SettingsActivity activity, boolean success, String fileName) {
        this.activity = activity;
        this.success = success;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        if (success) {
            // Both extensions are appended here, so fileName is a base name: "songs" reads as
            // songs.xls and songs.csv.
            Toast.makeText(activity, "Song list exported: " + fileName + ".xls and " + fileName + ".csv in the MivoTro folders", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, "Could not write the song list to any MivoTro folder", Toast.LENGTH_LONG).show();
        }
    }
}
