/*
 * Settings-dialog button handler that picks its work from action. Action 0 exports the debug log,
 * 1 deletes it, and any other value writes the scoring rules out as JSON, CSV and a help text.
 * Each outcome is reported with a Toast. Export and clear both lock Logger.class around their file
 * access.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.mivotro.android.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Dialog click listener for the settings screen: exports the debug log,
 * clears it, or exports the scoring rules, depending on {@code action}.
 */
public final class LogDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0, 1, or anything else.
     */
    public final int action;
    public final Activity activity;

    public LogDialogClickListener(SettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    private void exportLog() {
        Activity activity = this.activity;
        String message = null;
        // Locks Logger.class, the same monitor the clear action holds, so export and clear
        // never interleave here.
        synchronized (Logger.class) {
            // The whole log is read inside the lock, with the size limit passed to readLog.
            String text = Logger.readLog(activity, 536870911);
            if (text.length() == 0) {
                message = "Nothing to export. The log is empty.";
            } else {
                // Tries the public Downloads/MivoTro folder first, then app storage.
                // getExternalFilesDir returns null when storage is unavailable, hence the null
                // check.
                File[] dirs = {new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        "MivoTro"), activity.getExternalFilesDir(null)};
                // The first directory that can be written wins, and its file's absolute path
                // becomes the message. Any failure moves on to the next directory.
                for (File dir : dirs) {
                    if (dir == null) {
                        continue;
                    }
                    try {
                        dir.mkdirs();
                        File out = new File(dir, "mic-debug.log");
                        // The file is overwritten, not appended, and encoded as UTF-8.
                        // try-with-resources closes the writer even if write throws.
                        try (Writer writer = new OutputStreamWriter(new FileOutputStream(out, false), "UTF-8")) {
                            writer.write(text);
                        }
                        message = out.getAbsolutePath();
                        break;
                    } catch (Throwable e) {
                        // Try the next location.
                    }
                }
                // Both locations failed, or both were null.
                if (message == null) {
                    message = "Could not write the file. Check the storage permission.";
                }
            }
        }
        // The toast is shown after the lock is released.
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                exportLog();
                return;
            case 1: {
                Context context = activity;
                synchronized (Logger.class) {
                    // Deletes the log and its ".1" copy in internal storage. The results of delete
                    // are ignored, so "Log cleared" is shown either way.
                    new File(context.getFilesDir(), "mic_debug.log").delete();
                    new File(new File(context.getFilesDir(), "mic_debug.log").getPath() + ".1").delete();
                }
                Toast.makeText(activity, "Log cleared", Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                Context context = activity;
                String message;
                try {
                    File dir = MivoTroUtil.getScoringFolder(context);
                    // If the folder is missing and cannot be created, the message reports that and
                    // no files are written.
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        message = "Could not create " + dir;
                    } else {
                        NoteCatalog config = MivoTroUtil.loadRules(context);
                        // The JSON is written with a two-space indent.
                        MivoTroUtil.writeUtf8File(new File(dir, "scoring_rules.json"), MivoTroUtil.rulesToJson(config).toString(2));
                        MivoTroUtil.writeUtf8File(new File(dir, "scoring_rules.csv"), MivoTroUtil.rulesToCsv(config));
                        MivoTroUtil.writeUtf8File(new File(dir, "HOW_TO_CUSTOMIZE.txt"), MivoTroUtil.getCustomizeHelpText(dir));
                        File jsonFile = new File(dir, "scoring_rules.json");
                        File csvFile = new File(dir, "scoring_rules.csv");
                        // Remember the export time so later edits of these files can be detected.
                        context.getSharedPreferences("scoring_rules", 0).edit()
                                .putLong("synced_stamp", Math.max(jsonFile.lastModified(), csvFile.lastModified()))
                                .apply();
                        message = dir.getAbsolutePath();
                    }
                } catch (Throwable e) {
                    Log.w("ScoringRules", "export failed", e);
                    message = "Export failed: " + e.getMessage();
                }
                // A message that starts with "/" is an export path and gets the "Exported to "
                // prefix. Error messages are shown as they are.
                Toast.makeText(context, message.startsWith("/") ? "Exported to ".concat(message) : message, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
