/*
 * Receives the results of settings pickers for SettingsActivity and turns each one into storage
 * writes: a configuration backup written to or read from a user-chosen document, a pad sound
 * copied into the app's private soundboard folder, a chosen background-video directory, and lyric
 * screen font and size choices. Each callback reaches preferences and the content resolver through
 * the settingsActivity field, and where the outcome is visible it reports with a Toast and calls
 * refreshSettings. The pad import needs the activity to set selectedIndex before the picker is
 * launched, and the callback resets it to -1 afterwards.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.mivotro.android.SettingsActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * One object backs several pickers and result callbacks, and `type` picks the branch in each
 * method. The same value means different things per method: onActivityResult uses 0 and 1,
 * onFontSelected uses 18, 10, 21, 15 and 11, and onSizeChanged uses 13. Any value not matched
 * falls to that method's default.
 */
public final class SettingsCallbacks implements ActivityResultCallback<ActivityResult>, DirectoryPickListener {
    /**
     * Fixed at construction. The constructor accepts any value, and a value no method matches
     * silently takes each method's default branch.
     */
    public final int type;
    /**
     * Supplies the preferences, content resolver, files directory and the selectedIndex that the
     * pad import reads.
     */
    public final SettingsActivity settingsActivity;

    public SettingsCallbacks(final SettingsActivity settingsActivity, final int n) {
        super();
        this.type = n;
        this.settingsActivity = settingsActivity;
    }

    /**
     * The font helpers share one pattern: the font type int and the custom path go to the private
     * lyric_settings file as two separate edits, each committed with apply, so the two keys are
     * not changed atomically. A null path removes the path key, as putString with null does.
     */
    private void saveLyricFont(final int intPref, final String s) {
        final SettingsActivity settingsActivity = this.settingsActivity;
        MiscUtils.putIntPref(settingsActivity, "lyric_settings", 0, "lyric_font_type", intPref);
        settingsActivity.getSharedPreferences("lyric_settings", 0).edit().putString("lyric_custom_font_path", s).apply();
    }

    private void saveIntroTitleFont(final int intPref, final String s) {
        final SettingsActivity settingsActivity = this.settingsActivity;
        MiscUtils.putIntPref(settingsActivity, "lyric_settings", 0, "intro_title_font_type", intPref);
        settingsActivity.getSharedPreferences("lyric_settings", 0).edit().putString("intro_title_custom_font_path", s).apply();
    }

    private void saveIntroSingerFont(final int intPref, final String s) {
        final SettingsActivity settingsActivity = this.settingsActivity;
        MiscUtils.putIntPref(settingsActivity, "lyric_settings", 0, "intro_singer_font_type", intPref);
        settingsActivity.getSharedPreferences("lyric_settings", 0).edit().putString("intro_singer_custom_font_path", s).apply();
    }

    private void saveInterludeFont(final int intPref, final String s) {
        final SettingsActivity settingsActivity = this.settingsActivity;
        MiscUtils.putIntPref(settingsActivity, "lyric_settings", 0, "interlude_font_type", intPref);
        settingsActivity.getSharedPreferences("lyric_settings", 0).edit().putString("interlude_custom_font_path", s).apply();
    }

    private void saveSelectSongFont(final int intPref, final String s) {
        final SettingsActivity settingsActivity = this.settingsActivity;
        MiscUtils.putIntPref(settingsActivity, "lyric_settings", 0, "select_song_font_type", intPref);
        settingsActivity.getSharedPreferences("lyric_settings", 0).edit().putString("select_song_custom_font_path", s).apply();
    }

    /**
     * Same two-key write as saveLyricFont, under the custom_bottom keys.
     */
    private void saveCustomBottomFont(final int intPref, final String s) {
        final SettingsActivity settingsActivity = this.settingsActivity;
        MiscUtils.putIntPref(settingsActivity, "lyric_settings", 0, "custom_bottom_font_type", intPref);
        settingsActivity.getSharedPreferences("lyric_settings", 0).edit().putString("custom_bottom_custom_font_path", s).apply();
    }

    /**
     * Both floats go through one editor and one apply, unlike the font helpers, so the _p and _l
     * keys change together.
     */
    private void saveSelectSongSize(final float n, final float n2) {
        final SettingsActivity settingsActivity = this.settingsActivity;
        settingsActivity.getSharedPreferences("lyric_settings", 0).edit().putFloat("select_song_size_p", n).putFloat("select_song_size_l", n2).apply();
    }

    private void saveCustomBottomSize(final float n, final float n2) {
        final SettingsActivity settingsActivity = this.settingsActivity;
        settingsActivity.getSharedPreferences("lyric_settings", 0).edit().putFloat("custom_bottom_size_p", n).putFloat("custom_bottom_size_l", n2).apply();
    }

    @Override
    public final void onActivityResult(final ActivityResult o) {
        // Type 0 handles the backup export, type 1 the restore, and every other type the pad sound
        // import.
        switch (this.type) {
            case 0: {
                final ActivityResult activityResult = (ActivityResult)o;
                // -1 is Activity.RESULT_OK; a cancelled picker, or a result without a document
                // Uri, does nothing and shows no message.
                if (activityResult.getResultCode() == -1) {
                    final Intent data = activityResult.getData();
                    if (data != null && data.getData() != null) {
                        final Uri data2 = data.getData();
                        final SettingsActivity settingsActivity = this.settingsActivity;
                        // A null JSON skips the write and falls through to the failure toast
                        // below.
                        final String buildBackupJson = ConfigBackupManager.buildBackupJson(settingsActivity);
                        if (buildBackupJson != null) {
                            try {
                                final OutputStream openOutputStream = settingsActivity.getContentResolver().openOutputStream(data2);
                                if (openOutputStream != null) {
                                    // try-with-resources closes the stream; if the write or the
                                    // close throws, the catch logs it and the failure toast is
                                    // shown instead of the success toast.
                                    try (final OutputStream outputStream = openOutputStream) {
                                        outputStream.write(buildBackupJson.getBytes(StandardCharsets.UTF_8));
                                    }
                                    // Toast duration 1 is LENGTH_LONG and 0 is LENGTH_SHORT. This
                                    // return is what keeps the failure toast below from showing
                                    // after a successful write.
                                    Toast.makeText(settingsActivity, "Configuration backed up successfully!", 1).show();
                                    return;
                                }
                            }
                            catch (Exception ex2) {
                                Log.e("ConfigBackupManager", "Failed to write backup to URI: " + data2, ex2);
                            }
                        }
                        // Reached when the JSON or the output stream is null, or when the write
                        // threw.
                        Toast.makeText(settingsActivity, "Failed to write backup file", 0).show();
                        return;
                    }
                }
                return;
            }
            case 1: {
                final ActivityResult activityResult2 = (ActivityResult)o;
                if (activityResult2.getResultCode() == -1) {
                    final Intent data3 = activityResult2.getData();
                    if (data3 != null && data3.getData() != null) {
                        final Uri data4 = data3.getData();
                        final SettingsActivity settingsActivity2 = this.settingsActivity;
                        if (data4 != null) {
                            boolean restored = false;
                            try {
                                final boolean restoreBackup;
                                // A null input stream makes the InputStreamReader constructor
                                // throw a NullPointerException, which lands in the catch below and
                                // ends in the failure toast.
                                try (final InputStream openInputStream = settingsActivity2.getContentResolver().openInputStream(data4);
                                     final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openInputStream, StandardCharsets.UTF_8))) {
                                    final StringBuilder sb = new StringBuilder();
                                    String line;
                                    while ((line = bufferedReader.readLine()) != null) {
                                        // readLine strips line endings, so each line is rejoined
                                        // with \n: a file with CRLF endings is handed over with
                                        // LF, and the text ends with \n whenever the file has any
                                        // line.
                                        sb.append(line).append("\n");
                                    }
                                    // A false result from restoreBackup leads to the same failure
                                    // toast as a read error.
                                    restoreBackup = ConfigBackupManager.restoreBackup(settingsActivity2, sb.toString());
                                }
                                // only counts once both streams closed cleanly
                                restored = restoreBackup;
                            }
                            catch (Exception ex3) {
                                Log.e("ConfigBackupManager", "Failed to read backup from URI: " + data4, ex3);
                            }
                            if (restored) {
                                // On success the activity shows its own confirmation instead of a
                                // toast.
                                settingsActivity2.showRestoreSuccess();
                                return;
                            }
                        }
                        Toast.makeText(settingsActivity2, "Failed to restore configuration. Invalid or corrupted backup file.", 1).show();
                        return;
                    }
                }
                return;
            }
            default: {
                final ActivityResult activityResult3 = (ActivityResult)o;
                if (activityResult3.getResultCode() == -1) {
                    final Intent data5 = activityResult3.getData();
                    if (data5 != null && data5.getData() != null) {
                        // The activity must set selectedIndex to the target pad before it launches
                        // the picker. A negative value means no pad was chosen, and the result is
                        // ignored apart from the reset below.
                        final int selectedIndex = this.settingsActivity.selectedIndex;
                        if (selectedIndex >= 0) {
                            final Uri data6 = data5.getData();
                            String s = null;
                            try {
                                // Prefers the provider's _display_name column. Any exception or
                                // missing column leaves s null, and the Uri's last path segment is
                                // used instead.
                                final Cursor query = this.settingsActivity.getContentResolver().query(data6, null, null, null, null);
                                if (query != null) {
                                    try {
                                        if (query.moveToFirst()) {
                                            final int columnIndex = query.getColumnIndex("_display_name");
                                            if (columnIndex >= 0) {
                                                s = query.getString(columnIndex);
                                            }
                                        }
                                    }
                                    finally {
                                        try {
                                            query.close();
                                        }
                                        catch (Exception ignored) {
                                            // a failed close keeps the name already read
                                        }
                                    }
                                }
                            }
                            catch (Exception ex) {
                                s = null;
                            }
                            if (s == null) {
                                s = data6.getLastPathSegment();
                            }
                            boolean saved = false;
                            if (AppUtils.isAudioFile(s)) {
                                // 46 is the character '.', so this takes the extension from the
                                // last dot and lowercases it: Beat.MP3 gives .mp3, and for pad 2
                                // the target becomes pad2.mp3.
                                final String lowerCase = s.substring(s.lastIndexOf(46)).toLowerCase(Locale.ROOT);
                                final File file = new File(this.settingsActivity.getFilesDir(), "soundboard");
                                // The soundboard folder under the app's private files directory is
                                // created on first use. If it cannot be created, nothing is copied
                                // and the failure toast is shown.
                                if (file.isDirectory() || file.mkdirs()) {
                                    final File file2 = new File(file, MiscUtils.concatWithInt("pad", selectedIndex, lowerCase));
                                    // The copy goes to a sibling named, for example, pad2.mp3.tmp
                                    // in the same folder, so an interrupted copy never leaves a
                                    // truncated file under the real pad name.
                                    final File tmpFile = new File(file, file2.getName() + ".tmp");
                                    try (final InputStream openInputStream2 = this.settingsActivity.getContentResolver().openInputStream(data6);
                                         final FileOutputStream fileOutputStream = new FileOutputStream(tmpFile)) {
                                        if (openInputStream2 != null) {
                                            // Copies in 16 KB chunks; read returns -1 at the end
                                            // of the stream, which ends the loop.
                                            final byte[] array = new byte[16384];
                                            int read;
                                            while ((read = openInputStream2.read(array)) > 0) {
                                                fileOutputStream.write(array, 0, read);
                                            }
                                            // Set only after the whole stream has been copied; a
                                            // null input stream leaves it false.
                                            saved = true;
                                        }
                                    }
                                    catch (Exception ex4) {
                                        // a failed copy or close leaves the pad unchanged
                                        saved = false;
                                    }
                                    // The pad file is only replaced once the copy is complete.
                                    saved = saved && tmpFile.renameTo(file2);
                                    // Deleting the temp file on any failure keeps stray .tmp files
                                    // out of the folder, and the old pad file stays untouched.
                                    if (!saved) {
                                        tmpFile.delete();
                                    }
                                    if (saved) {
                                        // drop the pad's files saved under the other extensions
                                        final String[] array2 = { ".mp3", ".ogg", ".wav" };
                                        for (int i = 0; i < 3; i++) {
                                            final String s2 = array2[i];
                                            // The chosen extension's file was just replaced, so it
                                            // is skipped. If the extension is none of these three,
                                            // all three are removed.
                                            if (!s2.equals(lowerCase)) {
                                                new File(file, MiscUtils.concatWithInt("pad", selectedIndex, s2)).delete();
                                            }
                                        }
                                        // Records the pad's new file and its original name through
                                        // AppUtils before the label step below.
                                        AppUtils.savePadSound(this.settingsActivity, selectedIndex, file2, s);
                                        // Only an empty label is filled in, so a name the user
                                        // typed is kept. The default comes from pad_name_<index>
                                        // in soundboard_settings, cut at the last dot: kick.wav
                                        // becomes kick, while .wav keeps its full text because
                                        // lastIndex must be above 0.
                                        if (AppUtils.getPadLabel(this.settingsActivity, this.settingsActivity.selectedIndex).isEmpty()) {
                                            final SettingsActivity settingsActivity3 = this.settingsActivity;
                                            final int selectedIndex2 = settingsActivity3.selectedIndex;
                                            final String string = settingsActivity3.getApplicationContext().getSharedPreferences("soundboard_settings", 0).getString("pad_name_" + selectedIndex2, null);
                                            if (string != null) {
                                                final int lastIndex = string.lastIndexOf(46);
                                                AppUtils.setPadLabel(selectedIndex2, this.settingsActivity, (lastIndex > 0) ? string.substring(0, lastIndex) : string);
                                            }
                                        }
                                    }
                                }
                            }
                            // One message covers every failure in this branch: a name that is not
                            // accepted as audio, no folder, a failed copy or a failed rename.
                            if (!saved) {
                                Toast.makeText(this.settingsActivity, "Pick an .mp3, .ogg or .wav file", 1).show();
                            }
                            // Runs after both success and failure, so the settings screen shows
                            // the current files.
                            this.settingsActivity.refreshSettings();
                        }
                    }
                }
                // Reset even when the picker was cancelled or returned no data, so a later result
                // is never applied to a stale pad.
                this.settingsActivity.selectedIndex = -1;
                return;
            }
        }
    }

    @Override
    public final void onDirectoryPicked(final File file) {
        // Every instance handles this the same way, whatever its type. The path and the flag are
        // written as two separate edits, each applied on its own.
        final SettingsActivity settingsActivity = this.settingsActivity;
        final String absolutePath = file.getAbsolutePath();
        settingsActivity.getSharedPreferences("bgv_settings", 0).edit().putString("bgv_custom_path", absolutePath).apply();
        settingsActivity.getSharedPreferences("bgv_settings", 0).edit().putBoolean("bgv_use_custom", true).apply();
        Toast.makeText(settingsActivity, "BGV Directory updated", 0).show();
        settingsActivity.refreshSettings();
    }

    /**
     * Types 18, 10, 21, 15 and 11 select the lyric, intro singer, select song, custom bottom and
     * interlude fonts. Every other type, including 0 and 1, writes the intro title font.
     */
    public final void onFontSelected(final int n, final String s) {
        switch (this.type) {
            case 18: {
                this.saveLyricFont(n, s);
                break;
            }
            case 10: {
                this.saveIntroSingerFont(n, s);
                break;
            }
            case 21: {
                this.saveSelectSongFont(n, s);
                break;
            }
            case 15: {
                this.saveCustomBottomFont(n, s);
                break;
            }
            case 11: {
                this.saveInterludeFont(n, s);
                break;
            }
            default: {
                this.saveIntroTitleFont(n, s);
                break;
            }
        }
    }

    /**
     * Type 13 writes the select song sizes; any other type writes the custom bottom sizes.
     */
    public final void onSizeChanged(final float n, final float n2) {
        switch (this.type) {
            case 13: {
                this.saveSelectSongSize(n, n2);
                break;
            }
            default: {
                this.saveCustomBottomSize(n, n2);
                break;
            }
        }
    }
}
