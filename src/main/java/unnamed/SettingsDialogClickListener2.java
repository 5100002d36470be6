/*
 * Applies a choice made in a settings dialog, with the option given at construction deciding what
 * the clicked index means. Most options write the index, or a value mapped from it, to a
 * SharedPreferences file or through a helper and then call refreshSettings on the activity, some
 * dismissing the dialog first. Options 8 and 9 back up and restore configuration: index 0 uses
 * files in local folders, and index 1 launches a system document picker whose result returns
 * through the activity's launchers. Option 14 hands the index to a new thread, and any option not
 * listed opens a pack selection dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.storage.StorageManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

import com.mivotro.android.R;
import com.mivotro.android.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public final class SettingsDialogClickListener2 implements DialogInterface.OnClickListener {

    /**
     * Selects which branch of onClick handles the click; it is fixed at construction.
     */
    public final int option;
    /**
     * Activity whose preferences, launchers and refreshSettings the click acts on.
     */
    public final SettingsActivity activity;

    public SettingsDialogClickListener2(SettingsActivity settingsActivity2, int i) {
        this.option = i;
        this.activity = settingsActivity2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        SettingsActivity settingsActivity2 = this.activity;
        switch (this.option) {
            // Ignores the index and only redraws the settings.
            case 0:
                settingsActivity2.refreshSettings();
                return;
            case 1:
                // Single-choice branches like this one store the index as is, dismiss the dialog,
                // then refresh so the screen shows the new value.
                settingsActivity2.getSharedPreferences("audio_settings", 0).edit().putInt("typing_sound_volume", i).apply();
                dialogInterface.dismiss();
                settingsActivity2.refreshSettings();
                return;
            case 2: {
                // An index outside the sequence from copyOfSequence(3) falls back to 1, and the
                // chosen element is stored through MiscUtils.ordinal rather than as the raw index.
                int scoreMode = i >= 0 && i < MiscUtils.copyOfSequence(3).length ? MiscUtils.copyOfSequence(3)[i] : 1;
                settingsActivity2.getSharedPreferences("score_settings", 0).edit().putInt("score_mode", MiscUtils.ordinal(scoreMode)).apply();
                settingsActivity2.refreshSettings();
                return;
            }
            case 3:
                settingsActivity2.getSharedPreferences("lyric_settings", 0).edit().putInt("countdown_style", i).apply();
                dialogInterface.dismiss();
                settingsActivity2.refreshSettings();
                return;
            case 4:
                // Ignores the index and writes ten zero gains.
                AudioSettings.setEqGains(settingsActivity2, new float[10]);
                settingsActivity2.refreshSettings();
                return;
            case 5:
                settingsActivity2.getSharedPreferences("score_settings", 0).edit().putInt("score_fanfare_level", i).apply();
                dialogInterface.dismiss();
                settingsActivity2.refreshSettings();
                return;
            case 6: {
                // Same index mapping and fallback to 1 as score_mode above.
                int difficulty = i >= 0 && i < MiscUtils.copyOfSequence(3).length ? MiscUtils.copyOfSequence(3)[i] : 1;
                settingsActivity2.getSharedPreferences("score_settings", 0).edit().putInt("score_difficulty", MiscUtils.ordinal(difficulty)).apply();
                settingsActivity2.refreshSettings();
                return;
            }
            case 7:
                CameraFacingResolver.setBackgroundType(settingsActivity2, i);
                settingsActivity2.refreshSettings();
                return;
            case 8:
                // Index 0 writes the backup into the app's backup directory; index 1 lets the user
                // pick a location through the system document creator.
                if (i == 0) {
                    String config = ConfigBackupManager.buildBackupJson(settingsActivity2);
                    File backupFile;
                    // backupFile ends null if no JSON is built, no directory is found or the write
                    // throws, and that null selects the failure toast below.
                    if (config != null) {
                        File backupDir = ConfigBackupManager.getBackupDirectory(settingsActivity2);
                        if (backupDir != null) {
                            backupFile = new File(backupDir, ConfigBackupManager.createBackupFileName());
                            try {
                                // try-with-resources closes the stream even when write throws; the
                                // catch then logs the target path.
                                try (FileOutputStream stream = new FileOutputStream(backupFile)) {
                                    stream.write(config.getBytes(StandardCharsets.UTF_8));
                                }
                            } catch (Exception e) {
                                Log.e("ConfigBackupManager", "Failed to write backup to file: " + backupFile.getAbsolutePath(), e);
                                backupFile = null;
                            }
                        } else {
                            backupFile = null;
                        }
                    } else {
                        backupFile = null;
                    }
                    if (backupFile != null) {
                        AlertDialog.Builder builder = Utils.createTitledBuilder(settingsActivity2, "Backup Complete");
                        builder.setMessage("Configuration successfully backed up to:\n" + backupFile.getAbsolutePath());
                        builder.setPositiveButton("OK", null);
                        builder.show();
                    } else {
                        Toast.makeText(settingsActivity2, "Failed to save backup file", Toast.LENGTH_SHORT).show();
                    }
                } else if (i == 1) {
                    // The result arrives through backupSaveLauncher, and the suggested title uses
                    // the same name pattern as local backups.
                    Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("*/*");
                    intent.putExtra("android.intent.extra.TITLE", ConfigBackupManager.createBackupFileName());
                    settingsActivity2.backupSaveLauncher.launch(intent);
                }
                return;
            case 9:
                if (i == 0) {
                    // Directories are searched in this order: the backup directory, "backup" on
                    // each storage volume, then MivoTro/backup and MivoTro on each external root.
                    // Two of these can name the same place.
                    ArrayList<File> backupFiles = new ArrayList<>();
                    HashSet<String> seenPaths = new HashSet<>();
                    ArrayList<File> searchDirs = new ArrayList<>();
                    File backupDir = ConfigBackupManager.getBackupDirectory(settingsActivity2);
                    if (backupDir != null) {
                        searchDirs.add(backupDir);
                    }
                    for (AssetDirectory volume : AssetDirectories.findAll(settingsActivity2)) {
                        if (volume.root != null) {
                            searchDirs.add(new File(volume.root, "backup"));
                        }
                    }
                    for (File root : AssetDirectories.storageRoots(settingsActivity2, (StorageManager) settingsActivity2.getSystemService(android.content.Context.STORAGE_SERVICE))) {
                        if (root != null) {
                            searchDirs.add(new File(root, "MivoTro/backup"));
                            searchDirs.add(new File(root, "MivoTro"));
                        }
                    }
                    // Entries that are null, missing or not directories are skipped, and a null
                    // listFiles result, as on an I/O error, adds nothing.
                    for (File dir : searchDirs) {
                        if (dir != null && dir.exists() && dir.isDirectory()) {
                            File[] files = dir.listFiles(new BackupFileFilter(2));
                            if (files != null) {
                                for (File file : files) {
                                    // Skip duplicates reachable through more than one search directory
                                    if (file.isFile() && seenPaths.add(file.getAbsolutePath())) {
                                        backupFiles.add(file);
                                    }
                                }
                            }
                        }
                    }
                    // The list is sorted before labels are built, so items[index] and
                    // backupFiles.get(index) name the same file. BackupRestoreClickListener relies on
                    // that to map a click to its file.
                    Collections.sort(backupFiles, new FilenameExtComparer(11));
                    if (backupFiles.isEmpty()) {
                        Toast.makeText(settingsActivity2, "No .shub backup files found in MivoTro folders", Toast.LENGTH_LONG).show();
                    } else {
                        CharSequence[] items = new CharSequence[backupFiles.size()];
                        // Labels show the file name with its last-modified time as year-month-day
                        // and 24-hour clock time in the default locale.
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        for (int index = 0; index < backupFiles.size(); index++) {
                            File file = backupFiles.get(index);
                            String modified = format.format(new Date(file.lastModified()));
                            items[index] = file.getName() + "\n(" + modified + ")";
                        }
                        AlertDialog.Builder builder = Utils.createTitledBuilder(settingsActivity2, "Select Backup File");
                        builder.setItems(items, new BackupRestoreClickListener(settingsActivity2, backupFiles, 1));
                        builder.show();
                    }
                } else if (i == 1) {
                    // Index 1 restores from a file picked through the system document opener; the
                    // result comes back through backupRestoreLauncher.
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("*/*");
                    settingsActivity2.backupRestoreLauncher.launch(intent);
                }
                return;
            case 10: {
                settingsActivity2.getSharedPreferences("audio_settings", 0).edit().putInt("fanfare_digit_sound_source", i).apply();
                SoundPlayer player = SoundPlayer.getInstance(settingsActivity2);
                // reload runs while holding the player's monitor, so it does not overlap other
                // code synchronized on the same instance.
                synchronized (player) {
                    player.reload();
                }
                dialogInterface.dismiss();
                settingsActivity2.refreshSettings();
                // Index 0 is reported as System, any other index as Custom.
                Toast.makeText(settingsActivity2, "Fanfare/Digit sound set to ".concat(i == 0 ? "System" : "Custom"), Toast.LENGTH_SHORT).show();
                return;
            }
            case 11:
                settingsActivity2.getSharedPreferences("mic_settings", 0).edit().putInt("mic_mode", i).apply();
                settingsActivity2.refreshSettings();
                return;
            case 12:
                CameraFacingResolver.setCameraIndex(settingsActivity2, i);
                dialogInterface.dismiss();
                settingsActivity2.refreshSettings();
                return;
            case 13:
                settingsActivity2.getSharedPreferences("lyric_settings", 0).edit().putInt("lyric_animation", i).apply();
                dialogInterface.dismiss();
                settingsActivity2.refreshSettings();
                return;
            case 14:
                // The index is handed to TaskRunnable and run on a new thread instead of the
                // caller's; no refresh happens here.
                new Thread(new TaskRunnable(i, 4, settingsActivity2)).start();
                return;
            case 15:
                settingsActivity2.getSharedPreferences("audio_settings", 0).edit().putInt("midi_reverb", i).apply();
                settingsActivity2.refreshSettings();
                return;
            case 16:
                settingsActivity2.getSharedPreferences("lyric_settings", 0).edit().putInt("lyric_alignment", i).apply();
                settingsActivity2.refreshSettings();
                return;
            case 17:
                settingsActivity2.getSharedPreferences("bgv_settings", 0).edit().putInt("bgv_photo_animation", i).apply();
                dialogInterface.dismiss();
                settingsActivity2.refreshSettings();
                return;
            case 18:
                settingsActivity2.getSharedPreferences("audio_settings", 0).edit().putInt("midi_chorus", i).apply();
                settingsActivity2.refreshSettings();
                return;
            default:
                // Any option not listed opens a pack selection dialog built from four check boxes.
                View viewInflate = settingsActivity2.getLayoutInflater().inflate(R.layout.dialog_download_prebuilt_select, null);
                final CheckBox chkBgvPack = (CheckBox) viewInflate.findViewById(R.id.cb_bgv);
                final CheckBox chkBgphotoPack = (CheckBox) viewInflate.findViewById(R.id.cb_bgphoto);
                final CheckBox chkSoundfontPack = (CheckBox) viewInflate.findViewById(R.id.cb_soundfont);
                final CheckBox chkPrebuiltSongsPack = (CheckBox) viewInflate.findViewById(R.id.cb_prebuilt_songs);
                TextView tvPrebuiltSongsNote = (TextView) viewInflate.findViewById(R.id.tv_prebuilt_songs_note);
                if (tvPrebuiltSongsNote != null) {
                    String html = settingsActivity2.getString(R.string.prebuilt_option_songs_note);
                    // API 24 and above use HtmlCompat with flags 0; older versions use the
                    // one-argument Html.fromHtml.
                    if (Build.VERSION.SDK_INT >= 24) {
                        tvPrebuiltSongsNote.setText(HtmlCompat.fromHtml(html, 0));
                    } else {
                        tvPrebuiltSongsNote.setText(Html.fromHtml(html));
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity2);
                builder.setTitle(R.string.prebuilt_select_title);
                AlertDialog.Builder viewBuilder = builder.setView(viewInflate);
                // Not cancelable, so only Cancel or OK closes it.
                viewBuilder.setCancelable(false);
                viewBuilder.setNegativeButton("Cancel", null);
                // OK hands all four check boxes to DialogClickHandler.
                viewBuilder.setPositiveButton("OK", new DialogClickHandler(settingsActivity2, chkBgvPack, chkBgphotoPack, chkSoundfontPack, chkPrebuiltSongsPack, 1));
                AlertDialog alertDialog = viewBuilder.create();
                alertDialog.show();
                // Dialog buttons exist only after show, so the listener is attached afterward; if
                // getButton still returns null, the boxes get no listener.
                Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    // Keep the OK button state in sync with the selected packs
                    PrebuiltCheckedListener checkedListener = new PrebuiltCheckedListener(chkBgvPack, chkBgphotoPack, chkSoundfontPack, chkPrebuiltSongsPack, positiveButton);
                    chkBgvPack.setOnCheckedChangeListener(checkedListener);
                    chkBgphotoPack.setOnCheckedChangeListener(checkedListener);
                    chkSoundfontPack.setOnCheckedChangeListener(checkedListener);
                    chkPrebuiltSongsPack.setOnCheckedChangeListener(checkedListener);
                }
                return;
        }
    }
}
