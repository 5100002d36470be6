/*
 * Each instance is bound to one pad index and one settings activity. Pad data is stored in the
 * "soundboard_settings" preferences under keys ending in the pad index. The label and asset
 * choices open a second dialog, whose PadAction does the save. The picker choice stores the index
 * on the activity first, because the chosen file arrives in a separate result callback.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mivotro.android.SettingsActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Handles the pad options dialog. which 0 edits the label, 1 picks from the assets folder, 2 opens
 * the document picker, 3 plays through MusicEngine.previewPad, and any other value removes the sound.
 */
public final class PadMenuClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final int padIndex;

    public PadMenuClickListener(SettingsActivity activity, int padIndex) {
        this.activity = activity;
        this.padIndex = padIndex;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        String[] fontNames = SettingsActivity.FONT_NAMES;
        SettingsActivity settingsActivity = this.activity;
        int index = this.padIndex;
        if (which != 0) {
            if (which != 1) {
                if (which != 2) {
                    if (which != 3) {
                        // Remove the pad's sound, deleting the file only if it was copied into the app's soundboard folder
                        String padPath = AppUtils.getPadPath(settingsActivity, index);
                        if (padPath != null) {
                            File file = new File(padPath);
                            File soundboardDir = new File(settingsActivity.getFilesDir(), "soundboard");
                            // File.equals compares the path strings, so the file is deleted only
                            // when its parent path matches the soundboard folder exactly.
                            if (file.getParentFile() != null && file.getParentFile().equals(soundboardDir)) {
                                file.delete();
                            }
                        }
                        // All three keys for this pad are removed in one edit. apply writes them
                        // in the background, and refreshSettings then updates the screen.
                        settingsActivity.getApplicationContext().getSharedPreferences("soundboard_settings", 0).edit().remove("pad_path_" + index).remove("pad_name_" + index).remove("pad_label_" + index).apply();
                        settingsActivity.refreshSettings();
                    } else if (!MusicEngine.previewPad(settingsActivity, index)) {
                        // Toast duration 0 is LENGTH_SHORT and 1 is LENGTH_LONG.
                        Toast.makeText(settingsActivity, "This pad has no sound yet", 0).show();
                    }
                } else {
                    // selectedIndex must be set before launching, so the picker result can be
                    // applied to this pad.
                    settingsActivity.selectedIndex = index;
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE");
                    intent.setType("audio/*");
                    intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"audio/mpeg", "audio/ogg", "application/ogg", "audio/x-wav", "audio/wav", "audio/vnd.wave"});
                    settingsActivity.documentPickerLauncher.launch(intent);
                }
            } else {
                ArrayList soundFiles = AppUtils.listSoundFiles(settingsActivity);
                if (soundFiles.isEmpty()) {
                    Toast.makeText(settingsActivity, "No .mp3, .ogg or .wav files in the Tunebox assets folder", 1).show();
                } else {
                    // The names are kept in the same order as soundFiles, so a clicked position
                    // maps to the same File inside PadAction.
                    CharSequence[] fileNames = new CharSequence[soundFiles.size()];
                    for (int position = 0; position < fileNames.length; position++) {
                        fileNames[position] = ((File) soundFiles.get(position)).getName();
                    }
                    AlertDialog.Builder builder = Utils.createTitledBuilder(settingsActivity, "Assets folder");
                    builder.setItems(fileNames, new PadAction(settingsActivity, soundFiles, index));
                    builder.show();
                }
            }
        } else {
            EditText editText = new EditText(settingsActivity);
            editText.setSingleLine(true);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
            editText.setText(AppUtils.getPadLabel(settingsActivity, index));
            // The cursor is placed after the existing label.
            editText.setSelection(editText.getText().length());
            editText.setHint("Up to 20 characters or an emoji");
            // This is 20 dp in pixels. At density 2.0 it gives 40 px on the sides and 20 px on
            // top.
            int padding = (int) (settingsActivity.getResources().getDisplayMetrics().density * 20.0f);
            FrameLayout frameLayout = new FrameLayout(settingsActivity);
            frameLayout.setPadding(padding, padding / 2, padding, 0);
            frameLayout.addView(editText);
            // The title shows the pad number counted from 1, so index 0 reads "Pad 1 label".
            AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity).setTitle("Pad " + (index + 1) + " label").setView(frameLayout);
            // PadAction keeps the EditText and reads it when Save is pressed. Cancel has no
            // listener and only closes the dialog.
            builder.setPositiveButton("Save", new PadAction(settingsActivity, index, editText));
            builder.setNegativeButton("Cancel", null);
            builder.show();
        }
    }
}
