/*
 * Handles a click on one entry of a file-choosing dialog. The clicked position selects a File from
 * the list given at construction, and the action code fixed at construction decides the outcome.
 * Action 0 saves that file's absolute path through AppUtils.saveSf2Path and rebuilds the settings
 * screen. Every other code reads the file as UTF-8 text, passes it to
 * ConfigBackupManager.restoreBackup, then reports success on the activity or failure with a toast.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.mivotro.android.SettingsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class BackupRestoreClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final SettingsActivity activity;
    /**
     * Positions in this list match the dialog items, and each entry is cast to File by the clicked
     * index.
     */
    public final List files;

    public BackupRestoreClickListener(SettingsActivity settingsActivity, ArrayList list, int n) {
        this.action = n;
        this.activity = settingsActivity;
        this.files = list;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.action) {
            case 0: {
                final SettingsActivity settingsActivity = this.activity;
                // Throws NullPointerException here if no activity was supplied.
                settingsActivity.getClass();
                final String absolutePath = ((File) this.files.get(n)).getAbsolutePath();
                AppUtils.saveSf2Path(settingsActivity, absolutePath);
                settingsActivity.buildSettings();
                break;
            }
            default: {
                final SettingsActivity settingsActivity = this.activity;
                settingsActivity.getClass();
                final File file = (File) this.files.get(n);
                boolean restored = false;
                if (file != null && file.exists()) {
                    try {
                        boolean c0 = false;
                        try (final FileInputStream fileInputStream = new FileInputStream(file)) {
                            // The buffer is sized to the file length, so a single read fills at
                            // most this many bytes.
                            final byte[] array = new byte[(int) file.length()];
                            final int read = fileInputStream.read(array);
                            // An empty file gives a zero-length buffer and read returns 0, so
                            // restoreBackup is skipped and the restore counts as failed.
                            if (read > 0) {
                                // Decodes only the bytes actually read, so a short read never
                                // passes trailing zero bytes on to the parser.
                                c0 = ConfigBackupManager.restoreBackup(settingsActivity, new String(array, 0, read, StandardCharsets.UTF_8));
                            }
                        }
                        // only counts as restored once the stream has closed cleanly
                        restored = c0;
                    } catch (Exception e) {
                        Log.e("ConfigBackupManager", "Failed to read backup file: " + file.getAbsolutePath(), e);
                    }
                }
                if (restored) {
                    settingsActivity.showRestoreSuccess();
                    break;
                }
                // Reached when the file is missing, reading throws or yields nothing, or
                // restoreBackup returns false. Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(settingsActivity, "Failed to restore backup from " + file.getName(), 1).show();
                break;
            }
        }
    }
}
