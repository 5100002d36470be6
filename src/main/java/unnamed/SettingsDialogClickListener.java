/*
 * A single dialog click listener that serves several settings, splash and update dialogs, choosing
 * its behaviour by an action code fixed at construction. The three Object fields change meaning
 * with the action and are cast in each branch, so the constructor arguments must match the types
 * that branch expects, or a ClassCastException follows. Most settings branches write a preference
 * or font choice and then call buildSettings to refresh the screen. The font branch builds a
 * second listener with action 3 to handle the picked file.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.mivotro.android.R;
import com.mivotro.android.SettingsActivity;
import com.mivotro.android.SplashActivity;

import java.io.File;
import java.util.List;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Action codes: 0 text entry, 1 font choice, 2 download target, 3 custom font file, 4
     * disclaimer; anything else is the update download.
     */
    public final int action;
    public final Object owner;
    public final Object subject;
    public final Object payload;

    public SettingsDialogClickListener(Object obj, Object obj2, Object obj3, int i) {
        this.action = i;
        this.owner = obj;
        this.subject = obj2;
        this.payload = obj3;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Loop index for copying font file names in action 1.
        int i3 = 0;
        switch (this.action) {
            case 0:
                final SettingsActivity settingsActivity = (SettingsActivity) this.owner;
                TextInputEditText inputField = (TextInputEditText) this.subject;
                ColorTarget textTarget = (ColorTarget) this.payload;
                settingsActivity.getClass();
                Editable text = inputField.getText();
                // The input is trimmed, and a null Editable counts as empty.
                String trim = text != null ? text.toString().trim() : "";
                int i6 = ((ColorTarget) textTarget).type;
                final Context context = ((ColorTarget) textTarget).context;
                // Type 2 saves the select-song prompt, falling back to "Select a Song" when the
                // input is empty. Every other type saves the bottom text, empty allowed, in the
                // same private "lyric_settings" file.
                switch (i6) {
                    case 2:
                        context.getClass();
                        String str = trim.isEmpty() ? "Select a Song" : trim;
                        int[] palette = LyricSettings.colorPalette;
                        final SharedPreferences.Editor edit = context.getSharedPreferences("lyric_settings", 0).edit();
                        edit.putString("select_song_text", str).apply();
                        break;
                    default:
                        context.getClass();
                        int[] palette2 = LyricSettings.colorPalette;
                        final SharedPreferences.Editor edit2 = context.getSharedPreferences("lyric_settings", 0).edit();
                        edit2.putString("custom_bottom_text", trim).apply();
                        break;
                }
                // Refreshes the settings UI so the new text shows.
                settingsActivity.buildSettings();
                return;
            case 1:
                final SettingsActivity settingsActivity2 = (SettingsActivity) this.owner;
                String str2 = (String) this.subject;
                ColorTarget fontTarget = (ColorTarget) this.payload;
                // Item 19 is the custom-font entry. It opens a picker over the "font" folder under
                // mgokPath, and does nothing when mgokPath is null.
                if (i == 19) {
                    if (settingsActivity2.mgokPath != null) {
                        File file = new File(settingsActivity2.mgokPath, "font");
                        // The folder is created if missing, since listFiles on a missing folder
                        // returns null.
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        File[] listFiles = file.listFiles(new FileTypeFilter(0));
                        // A null or empty listing, for example from an unreadable folder, shows a
                        // long toast naming the folder.
                        if (listFiles == null || listFiles.length == 0) {
                            Toast.makeText(settingsActivity2, "No .ttf/.otf files found in " + file.getAbsolutePath(), 1).show();
                        } else {
                            String[] strArr = new String[listFiles.length];
                            while (i3 < listFiles.length) {
                                strArr[i3] = listFiles[i3].getName();
                                i3++;
                            }
                            androidx.appcompat.app.AlertDialog.Builder fontDialog = new androidx.appcompat.app.AlertDialog.Builder(settingsActivity2).setTitle("Select Custom Font (" + str2 + ")");
                            // Action 3 receives the same File array, so the picked item index maps
                            // straight back to its file.
                            fontDialog.setItems(strArr, new SettingsDialogClickListener(settingsActivity2, fontTarget, listFiles, 3));
                            fontDialog.show();
                        }
                    }
                } else {
                    // Built-in font indexes are stored with no file path.
                    settingsActivity2.getClass();
                    ((ColorTarget) fontTarget).setFont(i, null);
                    settingsActivity2.buildSettings();
                }
                return;
            case 2:
                final SettingsActivity settingsActivity3 = (SettingsActivity) this.owner;
                PrebuiltManifest prebuiltManifest = (PrebuiltManifest) this.subject;
                List list = (List) this.payload;
                settingsActivity3.getClass();
                // Item 3 lets the user browse for a folder. Browsing starts at external storage,
                // or at the app's files directory if that is missing or not a directory.
                if (i == 3) {
                    File externalStorageDirectory = Environment.getExternalStorageDirectory();
                    if (externalStorageDirectory == null || !externalStorageDirectory.exists() || !externalStorageDirectory.isDirectory()) {
                        externalStorageDirectory = settingsActivity3.getFilesDir();
                    }
                    UiHelper.pickDirectory(settingsActivity3, externalStorageDirectory, new ActionCallback(settingsActivity3, 23, prebuiltManifest));
                } else {
                    // Other items index the list of candidate storage roots; a null entry is
                    // reported as unmounted storage.
                    File file2 = (File) list.get(i);
                    if (file2 != null) {
                        settingsActivity3.downloadPrebuilt(prebuiltManifest, file2);
                    } else {
                        Toast.makeText(settingsActivity3, "Target storage is not mounted or available.", 1).show();
                    }
                }
                return;
            case 3:
                final SettingsActivity settingsActivity4 = (SettingsActivity) this.owner;
                ColorTarget fontTarget2 = (ColorTarget) this.subject;
                File[] fileArr = (File[]) this.payload;
                settingsActivity4.getClass();
                // The index i comes from the name list built in action 1, in the same order as
                // fileArr; font 19 marks the choice as custom.
                String absolutePath = fileArr[i].getAbsolutePath();
                ((ColorTarget) fontTarget2).setFont(19, absolutePath);
                settingsActivity4.buildSettings();
                return;
            case 4:
                SplashActivity splashActivity = (SplashActivity) this.owner;
                CheckBox checkBox = (CheckBox) this.subject;
                Runnable runnable = (Runnable) this.payload;
                int i14 = SplashActivity.NO_FLAGS;
                splashActivity.getClass();
                // skip_disclaimer is written only when the box exists and is checked; the
                // continuation runs either way if it is present.
                if (checkBox != null && checkBox.isChecked()) {
                    final SharedPreferences.Editor edit3 = splashActivity.getSharedPreferences("behavior_settings", 0).edit();
                    edit3.putBoolean("skip_disclaimer", true).apply();
                }
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            default:
                UpdateCallback updateCallback = (UpdateCallback) this.owner;
                Activity activity = (Activity) this.subject;
                UpdateInfo updateInfo = (UpdateInfo) this.payload;
                final UpdateClient updateClient = (UpdateClient) updateCallback.client;
                updateClient.getClass();
                // Showing a dialog on a finishing or destroyed activity fails, so nothing is
                // started in that case.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // The status line is filled only if it is present; the progress bar and byte label
                // are handed to DownloadCallback as found.
                final View inflate = activity.getLayoutInflater().inflate(R.layout.dialog_download_progress, null);
                TextView textView = (TextView) inflate.findViewById(R.id.tv_download_status);
                ProgressBar progressBar = (ProgressBar) inflate.findViewById(R.id.pb_download_progress);
                TextView textView2 = (TextView) inflate.findViewById(R.id.tv_download_bytes);
                if (textView != null) {
                    textView.setText("Downloading MivoTro v" + updateInfo.versionName + "...");
                }
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity).setTitle("Downloading App Update").setView(inflate);
                // The dialog is not cancelable, so back presses and outside taps do not dismiss
                // it; the Cancel button goes to CancelButtonListener.
                builder.setCancelable(false);
                builder.setNegativeButton("Cancel", new CancelButtonListener(6, updateClient));
                Dialog create = builder.create();
                create.show();
                String str3 = updateInfo.apkUrl;
                DownloadCallback downloadCallback = new DownloadCallback();
                downloadCallback.client = updateClient;
                downloadCallback.progressBar = progressBar;
                downloadCallback.bytesView = textView2;
                downloadCallback.dialog = create;
                downloadCallback.activity = activity;
                // Cleared before queuing, so this run does not start with a cancel flag left set
                // from an earlier one.
                updateClient.cancelled = false;
                // The task runs on the client's executor; DownloadCallback holds the dialog and
                // views used to show progress.
                updateClient.executor.execute(new MultiTaskRunnable(updateClient, activity, str3, downloadCallback, 7));
                return;
        }
    }
}
