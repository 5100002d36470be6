/*
 * Handles the click on one of two settings dialogs, chosen by mode. With mode 0, the three views
 * are sliders read as red, green and blue. The resulting color is saved in the lyric_settings
 * preferences under a key picked by the ColorTarget type, and then the activity rebuilds its
 * settings. Any other mode reads four check boxes into a PrebuiltManifest and sorts the device's
 * storage volumes into internal, SD card and USB slots by label. It then opens a location picker
 * whose items line up by index with a parallel list of MivoTro folders passed to
 * SettingsDialogClickListener.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.slider.Slider;
import com.mivotro.android.SettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int mode;
    public final SettingsActivity activity;
    /**
     * These are Sliders in mode 0 and CheckBoxes otherwise. extra is the ColorTarget or the fourth
     * CheckBox, and a mismatch throws ClassCastException at the casts below.
     */
    public final View firstView, secondView, thirdView;
    public final Object extra;

    public DialogClickHandler(final SettingsActivity activity, final View v1, final View v2, final View v3, final Object extra, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.firstView = v1;
        this.secondView = v2;
        this.thirdView = v3;
        this.extra = extra;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (this.mode != 0) {
            final CheckBox cb1 = (CheckBox)this.firstView;
            final CheckBox cb2 = (CheckBox)this.secondView;
            final CheckBox cb3 = (CheckBox)this.thirdView;
            final CheckBox cb4 = (CheckBox)this.extra;
            this.activity.getClass();
            final boolean includeAudio = cb1.isChecked();
            final boolean includeChords = cb2.isChecked();
            final boolean includeLyrics = cb3.isChecked();
            final boolean includeMovies = cb4.isChecked();
            final PrebuiltManifest request = new PrebuiltManifest();
            request.flag1 = includeAudio;
            request.flag2 = includeChords;
            request.flag3 = includeLyrics;
            request.flag4 = includeMovies;
            final StorageManager storageManager = (StorageManager) this.activity.getSystemService(Context.STORAGE_SERVICE);
            final ArrayList<File> storageRoots = AssetDirectories.storageRoots(this.activity, storageManager);
            // Starts as the primary external storage directory; a volume equal to it is kept as
            // internal and never placed in the SD or USB slot.
            File defaultRoot = Environment.getExternalStorageDirectory();
            File sdCardRoot = null;
            File usbRoot = null;
            // Sort the volumes by label; volumes that look like neither SD card nor USB fall back to the SD card slot
            for (final File volume : storageRoots) {
                // Lower-casing with Locale.US keeps the substring tests independent of the device
                // language.
                final String desc = AssetDirectories.volumeLabel(this.activity, storageManager, volume).toLowerCase(Locale.US);
                if (volume.equals(defaultRoot)) {
                    defaultRoot = volume;
                }
                else if (desc.contains("sd") || desc.contains("card")) {
                    if (sdCardRoot != null) {
                        continue;
                    }
                    sdCardRoot = volume;
                }
                else {
                    if (!desc.contains("usb") && !desc.contains("otg") && !desc.contains("drive")) {
                        if (sdCardRoot != null) {
                            continue;
                        }
                        sdCardRoot = volume;
                    }
                    else {
                        if (usbRoot != null) {
                            continue;
                        }
                        usbRoot = volume;
                    }
                }
            }
            final File internalAssets = new File(defaultRoot, "MivoTro");
            File sdAssets = null;
            if (sdCardRoot != null) {
                sdAssets = new File(sdCardRoot, "MivoTro");
            }
            File usbAssets = null;
            if (usbRoot != null) {
                usbAssets = new File(usbRoot, "MivoTro");
            }
            // options and paths stay index-aligned with always four entries. The paths are null
            // for an undetected SD or USB volume and for Custom Folder.
            final ArrayList<String> options = new ArrayList<String>();
            final ArrayList<File> paths = new ArrayList<File>();
            options.add("Internal Storage\n(" + internalAssets.getAbsolutePath() + ")");
            paths.add(internalAssets);
            if (sdAssets != null) {
                options.add("SD Card (recommended FAT32)\n(" + sdAssets.getAbsolutePath() + ")");
                paths.add(sdAssets);
            }
            else {
                options.add("SD Card (recommended FAT32) [Not Detected]");
                paths.add(null);
            }
            if (usbAssets != null) {
                options.add("USB Storage (recommended FAT32)\n(" + usbAssets.getAbsolutePath() + ")");
                paths.add(usbAssets);
            }
            else {
                options.add("USB Storage (recommended FAT32) [Not Detected]");
                paths.add(null);
            }
            options.add("Custom Folder...");
            paths.add(null);
            final AlertDialog.Builder builder = new AlertDialog.Builder((Context) this.activity).setTitle("Select Storage Location");
            // The picker listener is given the index-aligned paths list together with the request
            // built from the check boxes.
            builder.setItems(options.toArray(new String[0]), (DialogInterface.OnClickListener)new SettingsDialogClickListener(this.activity, request, paths, 2));
            // Cancel has no listener and only dismisses the dialog.
            builder.setNegativeButton("Cancel", null);
            builder.show();
        }
        else {
            final Slider r = (Slider)this.firstView;
            final Slider g = (Slider)this.secondView;
            final Slider b = (Slider)this.thirdView;
            final ColorTarget state = (ColorTarget)this.extra;
            this.activity.getClass();
            // Slider values are floats and are truncated toward zero before being packed into an
            // opaque RGB color.
            final int color = Color.rgb((int)r.getValue(), (int)g.getValue(), (int)b.getValue());
            // In mode 0 the extra must be a ColorTarget, or the cast above throws.
            final ColorTarget callback = state;
            final Context context = callback.context;
            // Type 3 stores custom_bottom_color, type 4 stores select_song_color, and every other
            // type stores lyric_highlight_color.
            switch (callback.type) {
                case 3: {
                    context.getClass();
                    final int[] palette = LyricSettings.colorPalette;
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background.
                    context.getSharedPreferences("lyric_settings", 0).edit()
                            .putInt("custom_bottom_color", color).apply();
                    break;
                }
                case 4: {
                    context.getClass();
                    final int[] palette = LyricSettings.colorPalette;
                    context.getSharedPreferences("lyric_settings", 0).edit()
                            .putInt("select_song_color", color).apply();
                    break;
                }
                default: {
                    context.getClass();
                    final int[] palette = LyricSettings.colorPalette;
                    context.getSharedPreferences("lyric_settings", 0).edit()
                            .putInt("lyric_highlight_color", color).apply();
                    break;
                }
            }
            // Runs after whichever preference write was chosen above.
            this.activity.buildSettings();
        }
    }
}
