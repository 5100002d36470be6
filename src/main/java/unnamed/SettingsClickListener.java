/*
 * Runs the action for one settings row, chosen by the option code fixed at construction. Most
 * branches open an AlertDialog preloaded with the current value from SharedPreferences or a helper
 * class, and hand the user's choice to a listener: SettingsDialogClickListener2, a slider or
 * font-size save listener, or a ColorTarget, each given a numeric code. Branch 0 finishes the
 * activity, and branch 18 rescans storage. Listener codes differ from option numbers, so the two
 * must be kept apart when adding or moving a row.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

import com.google.android.material.slider.Slider;
import com.mivotro.android.R;
import com.mivotro.android.SettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public final class SettingsClickListener implements View.OnClickListener {
   /**
    * Picks the switch branch in onClick; every value outside 0 to 28, negatives included, reaches
    * the default backup dialog.
    */
   public final int option;
   /**
    * Serves as context, dialog owner, preference source and the object that the listeners write
    * back to.
    */
   public final SettingsActivity activity;

   public SettingsClickListener(SettingsActivity activity, int option) {
      this.option = option;
      this.activity = activity;
   }

   public final void onClick(View view) {
      int option = this.option;
      SettingsActivity activity = this.activity;
      switch (option) {
         case 0: {
            activity.finish();
            break;
         }
         case 1: {
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_download_prebuilt, null);
            // The disclaimer view may be missing from the layout; then only the checkbox lookup
            // below runs.
            TextView disclaimer = (TextView)dialogView.findViewById(R.id.tv_disclaimer_content);
            CompoundButton agreeBox;
            if (disclaimer != null) {
               String disclaimerHtml = activity.getString(R.string.dialog_prebuilt_disclaimer);
               // On API 24 and later the HTML goes through HtmlCompat with flag 0; earlier versions use
               // the one-argument Html.fromHtml.
               if (Build.VERSION.SDK_INT >= 24) {
                  disclaimer.setText(HtmlCompat.fromHtml(disclaimerHtml, 0));
               } else {
                  disclaimer.setText(Html.fromHtml(disclaimerHtml));
               }

               agreeBox = (CheckBox)dialogView.findViewById(R.id.cb_agree);
            } else {
               agreeBox = (CheckBox)dialogView.findViewById(R.id.cb_agree);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder = builder.setTitle("Download Prebuilt Content");
            builder = builder.setView(dialogView);
            // Back presses and outside taps do not close the dialog, so the user must pick OK or
            // Cancel.
            builder.setCancelable(false);
            builder.setNegativeButton("Cancel", null);
            // OK goes to SettingsDialogClickListener2 with code 19; Cancel just closes the dialog.
            builder.setPositiveButton("OK", new SettingsDialogClickListener2(activity, 19));
            AlertDialog dialog = builder.create();
            // The dialog must be shown before getButton, because AlertDialog builds its buttons
            // only when it is created, and getButton returns null before that.
            dialog.show();
            // The positive button stays disabled until the disclaimer is accepted
            View positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // If no positive button is found, OK stays enabled and the checkbox gets no listener.
            if (positiveButton != null) {
               positiveButton.setEnabled(false);
               // agreeBox must exist in the layout here, because it is used without a null check.
               agreeBox.setOnCheckedChangeListener(new EnableOnCheckListener(2, positiveButton));
            }
            break;
         }
         case 2: {
            // Labels go to setItems in this order with listener code 2, so reordering them
            // changes which position maps to which mode.
            String[] scoreModes = new String[]{"OFF", "RANDOM", "MICROPHONE"};
            AlertDialog.Builder builder = Utils.createTitledBuilder(activity, "Select Score Mode");
            SettingsDialogClickListener2 listener = new SettingsDialogClickListener2(activity, 2);
            builder.setItems(scoreModes, listener);
            // With setItems, tapping a row closes the list and nothing is preselected.
            builder.show();
            break;
         }
         case 3: {
            // Positions 0, 1 and 2 map to EASY, MEDIUM and HARD for listener code 6.
            String[] difficulties = new String[]{"EASY", "MEDIUM", "HARD"};
            AlertDialog.Builder builder = Utils.createTitledBuilder(activity, "Scoring Difficulty");
            SettingsDialogClickListener2 listener = new SettingsDialogClickListener2(activity, 6);
            builder.setItems(difficulties, listener);
            builder.show();
            break;
         }
         case 4: {
            String[] volumes = new String[]{"OFF", "Low", "Mid", "High"};
            // setSingleChoiceItems gets the stored value as the current selection, unlike setItems above.
            int selected = CameraFacingResolver.getSoundLevel(activity);
            AlertDialog.Builder builder = Utils.createTitledBuilder(activity, "Fanfare Sound Volume");
            SettingsDialogClickListener2 listener = new SettingsDialogClickListener2(activity, 5);
            // The stored level must be within 0 to 3 for a row to show as checked. Unlike
            // setItems, picking a single-choice row does not close the dialog by itself.
            builder.setSingleChoiceItems(volumes, selected, listener);
            builder.show();
            break;
         }
         case 5: {
            // Positions 0, 1 and 2 are Videos, Photos and Camera for listener code 7.
            String[] bgvModes = new String[]{"Videos", "Photos", "Camera"};
            AlertDialog.Builder builder = Utils.createTitledBuilder(activity, "Select BGV Mode");
            SettingsDialogClickListener2 listener = new SettingsDialogClickListener2(activity, 7);
            builder.setItems(bgvModes, listener);
            builder.show();
            break;
         }
         case 6: {
            String[] sources = new String[]{"Back Camera", "Front Camera", "USB / External Camera (Android TV)"};
            int selected = CameraFacingResolver.getCameraIndex(activity);
            // A stored index outside 0 to 2, for example -1 or 3, falls back to Back Camera at 0
            // so that a row is always checked. Among the branches that preselect a stored index,
            // only this one clamps it.
            if (selected < 0 || selected >= 3) {
               selected = 0;
            }

            AlertDialog.Builder builder = Utils.createTitledBuilder(activity, "Camera Source");
            SettingsDialogClickListener2 listener = new SettingsDialogClickListener2(activity, 12);
            builder.setSingleChoiceItems(sources, selected, listener);
            builder.show();
            break;
         }
         case 7: {
            String[] styles = new String[]{"None", "Fade", "Slide", "Zoom"};
            // Mode 0 is a private preferences file. With no saved value the default 1 checks Fade.
            int selected = activity.getSharedPreferences("bgv_settings", 0).getInt("bgv_photo_animation", 1);
            AlertDialog.Builder builder = Utils.createTitledBuilder(activity, "Photo Animation Style");
            SettingsDialogClickListener2 listener = new SettingsDialogClickListener2(activity, 17);
            builder.setSingleChoiceItems(styles, selected, listener);
            builder.show();
            break;
         }
         case 8: {
            View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_volume_slider, null);
            TextView valueText = (TextView)dialogView.findViewById(R.id.volume_value_text);
            Slider slider = (Slider)dialogView.findViewById(R.id.volume_slider);
            // Range and step are set before the stored value, so the value is checked against 3 to
            // 60 in whole steps.
            slider.setValueFrom(3.0F);
            slider.setValueTo(60.0F);
            slider.setStepSize(1.0F);
            int interval = SettingsHelper.getPhotoInterval(activity);
            slider.setValue((float)interval);
            // The label shows whole seconds: an interval of 10 reads "10s".
            valueText.setText(interval + "s");
            slider.addOnChangeListener(new SliderChangeListener(4, valueText));
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Photo Transition Interval").setView(dialogView);
            // The preference changes only on Save through SliderSaveListener2 mode 2. Cancel drops
            // any slider movement, even though the label has already followed it.
            builder.setPositiveButton("Save", new SliderSaveListener2(activity, slider, 2));
            builder.setNegativeButton("Cancel", null);
            builder.show();
            break;
         }
         case 9: {
            File folder = SettingsHelper.resolveStorageFolder(activity, activity.mgokPath);
            ColorTarget callback = new ColorTarget(activity, 6);
            File startFolder;
            // The picker starts at the resolved folder only if it exists and is a directory.
            // Otherwise, including when resolution returns null, it starts at the external storage
            // root.
            if (folder != null && folder.exists() && folder.isDirectory()) {
               startFolder = folder;
            } else {
               startFolder = Environment.getExternalStorageDirectory();
            }

            // The chosen directory comes back through ColorTarget code 6.
            UiHelper.pickDirectory(activity, startFolder, callback);
            break;
         }
         case 10: {
            // Positions 0 to 2 map to Center, Left-Right Split and Close Split for listener code
            // 16.
            String[] alignments = new String[]{"Center", "Left-Right Split", "Close Split"};
            AlertDialog.Builder builder = Utils.createTitledBuilder(activity, "Lyric Alignment");
            SettingsDialogClickListener2 listener = new SettingsDialogClickListener2(activity, 16);
            builder.setItems(alignments, listener);
            builder.show();
            break;
         }
         case 11: {
            // Positions 0, 1 and 2 select prebuilt songs, user songs or both for listener code 14.
            CharSequence[] choices = new CharSequence[]{"Songs in the Prebuilt/IDX", "User Songs", "Both"};
            AlertDialog.Builder builder = Utils.createTitledBuilder(activity, "Export Song List");
            SettingsDialogClickListener2 listener = new SettingsDialogClickListener2(activity, 14);
            builder.setItems(choices, listener);
            builder.show();
            break;
         }
         case 12: {
            String[] styles = new String[]{"None", "Fade", "Wipe", "Crossfade", "Flip (Vertical)", "Pop Bounce"};
            int[] palette = LyricSettings.colorPalette;
            // With no saved value, 0 checks None. The six labels cover indices 0 to 5.
            int selected = activity.getSharedPreferences("lyric_settings", 0).getInt("lyric_animation", 0);
            AlertDialog.Builder builder = Utils.createTitledBuilder(activity, "Lyric Animation Style");
            SettingsDialogClickListener2 listener = new SettingsDialogClickListener2(activity, 13);
            builder.setSingleChoiceItems(styles, selected, listener);
            builder.show();
            break;
         }
         case 13: {
            String[] styles = new String[]{"Text (Animated)", "Text (Static)", "Star (Stacked)", "Image (Stacked)", "Image (Individual)", "Custom Image (Stacked)", "Custom Image (Individual)"};
            int[] palette = LyricSettings.colorPalette;
            // Seven labels cover stored indices 0 to 6, and the default 0 checks Text (Animated).
            int selected = activity.getSharedPreferences("lyric_settings", 0).getInt("countdown_style", 0);
            AlertDialog.Builder builder = Utils.createTitledBuilder(activity, "Countdown Style");
            SettingsDialogClickListener2 listener = new SettingsDialogClickListener2(activity, 3);
            builder.setSingleChoiceItems(styles, selected, listener);
            builder.show();
            break;
         }
         case 14: {
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_lyric_font_size, null);
            TextView portraitText = (TextView)dialogView.findViewById(R.id.portrait_value_text);
            Slider portraitSlider = (Slider)dialogView.findViewById(R.id.portrait_slider);
            TextView landscapeText = (TextView)dialogView.findViewById(R.id.landscape_value_text);
            Slider landscapeSlider = (Slider)dialogView.findViewById(R.id.landscape_slider);
            // Both sliders use 0.5 to 5.0 in 0.1 steps, set before their values so the stored
            // sizes are checked against this range.
            portraitSlider.setValueFrom(0.5F);
            portraitSlider.setValueTo(5.0F);
            portraitSlider.setStepSize(0.1F);
            landscapeSlider.setValueFrom(0.5F);
            landscapeSlider.setValueTo(5.0F);
            landscapeSlider.setStepSize(0.1F);
            float portraitSize = LyricSettings.getCountdownImageSizePortrait(activity);
            float landscapeSize = LyricSettings.getCountdownImageSizeLandscape(activity);
            portraitSlider.setValue(portraitSize);
            // Locale.US keeps the decimal point whatever the device locale, so 1.0 always shows as
            // "1.0".
            portraitText.setText(String.format(Locale.US, "%.1f", portraitSize));
            portraitSlider.addOnChangeListener(new SliderChangeListener(12, portraitText));
            landscapeSlider.setValue(landscapeSize);
            landscapeText.setText(String.format(Locale.US, "%.1f", landscapeSize));
            landscapeSlider.addOnChangeListener(new SliderChangeListener(12, landscapeText));
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Countdown Image Size").setView(dialogView);
            // Mode 1 tells FontSizeSaveListener to store countdown image sizes; branch 17 reuses
            // the same layout with mode 0 for lyric font sizes.
            FontSizeSaveListener saveListener = new FontSizeSaveListener(activity, portraitSlider, landscapeSlider, 1);
            builder.setPositiveButton("Save", saveListener);
            builder.setNegativeButton("Cancel", null);
            builder.show();
            break;
         }
         case 15: {
            int[] palette = LyricSettings.colorPalette;
            // Falls back to LyricSettings.defaultColor when no highlight color has been saved.
            int color = activity.getSharedPreferences("lyric_settings", 0).getInt("lyric_highlight_color", LyricSettings.defaultColor);
            ColorTarget callback = new ColorTarget(activity, 5);
            // The picked color is returned through ColorTarget code 5.
            activity.showColorPicker("Lyric Highlight Color", color, callback);
            break;
         }
         case 16: {
            // Reuses the volume slider layout but changes its range to 2 to 12 in 0.5 steps.
            View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_volume_slider, null);
            TextView valueText = (TextView)dialogView.findViewById(R.id.volume_value_text);
            Slider slider = (Slider)dialogView.findViewById(R.id.volume_slider);
            slider.setValueFrom(2.0F);
            slider.setValueTo(12.0F);
            slider.setStepSize(0.5F);
            int[] palette = LyricSettings.colorPalette;
            // With no saved thickness the slider starts at 6.0, and the label reads "6.0".
            float thickness = activity.getSharedPreferences("lyric_settings", 0).getFloat("lyric_outline_thickness", 6.0F);
            slider.setValue(thickness);
            Locale locale = Locale.US;
            valueText.setText(String.format(locale, "%.1f", thickness));
            slider.addOnChangeListener(new SliderChangeListener(12, valueText));
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Outline Thickness").setView(dialogView);
            // Saving goes through SliderSaveListener2 mode 8, so this dialog shares the save class
            // with the interval and volume dialogs but not its code.
            SliderSaveListener2 saveListener = new SliderSaveListener2(activity, slider, 8);
            builder.setPositiveButton("Save", saveListener);
            builder.setNegativeButton("Cancel", null);
            builder.show();
            break;
         }
         case 17: {
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_lyric_font_size, null);
            TextView portraitText = (TextView)dialogView.findViewById(R.id.portrait_value_text);
            Slider portraitSlider = (Slider)dialogView.findViewById(R.id.portrait_slider);
            TextView landscapeText = (TextView)dialogView.findViewById(R.id.landscape_value_text);
            Slider landscapeSlider = (Slider)dialogView.findViewById(R.id.landscape_slider);
            // No range or step is set here, so the sliders keep the ones from the layout, and the
            // stored sizes must fit them.
            float portraitSize = LyricSettings.getLyricFontSizePortrait(activity);
            float landscapeSize = LyricSettings.getLyricFontSizeLandscape(activity);
            portraitSlider.setValue(portraitSize);
            // Sizes are shown with no decimals: 24.0 reads "24".
            portraitText.setText(String.format(Locale.US, "%.0f", portraitSize));
            portraitSlider.addOnChangeListener(new SliderChangeListener(13, portraitText));
            landscapeSlider.setValue(landscapeSize);
            landscapeText.setText(String.format(Locale.US, "%.0f", landscapeSize));
            landscapeSlider.addOnChangeListener(new SliderChangeListener(13, landscapeText));
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Lyric Font Size (SP)").setView(dialogView);
            FontSizeSaveListener saveListener = new FontSizeSaveListener(activity, portraitSlider, landscapeSlider, 0);
            builder.setPositiveButton("Save", saveListener);
            builder.setNegativeButton("Cancel", null);
            builder.show();
            break;
         }
         case 18: {
            ArrayList folders = AssetDirectories.findAll(activity);
            // Toast duration 0 is LENGTH_SHORT. If no folder is found, nothing is scanned and the
            // settings list is left as it is.
            if (folders.isEmpty()) {
               Toast.makeText(activity, "MivoTro folder not found", 0).show();
            } else {
               // First collect the song ids of every index file so user content can skip them
               HashSet knownIds = new HashSet();

               // Every index file in every folder is read before any user content is scanned. Then
               // each folder's scan sees ids from all folders, not only from those already
               // visited.
               for (AssetDirectory folder : (ArrayList<AssetDirectory>)folders) {
                  File directory = folder.getContentDir();
                  // Folders whose content directory is missing or is not a directory are skipped;
                  // listFiles returning null is handled the same way.
                  if (directory.exists() && directory.isDirectory()) {
                     File[] indexFiles = directory.listFiles(new FileFilterByType(3));
                     if (indexFiles != null) {
                        for (File indexFile : indexFiles) {
                           // A file that fails to parse is logged and skipped, and the loop goes
                           // on with the remaining files.
                           try {
                              IdxParser parser = IdxParser.open(indexFile.getAbsolutePath());
                              knownIds.size();

                              for (SongInfo song : (ArrayList<SongInfo>)parser.entries) {
                                 // The HashSet keeps one copy of a code that appears in several
                                 // index files.
                                 knownIds.add(song.code);
                              }

                              knownIds.size();
                              indexFile.getName();
                           } catch (Exception e) {
                              Log.e("SettingsActivity", "Failed to pre-scan " + indexFile.getName(), e);
                           }
                        }
                     }
                  }
               }

               // Each folder's user content is scanned against the complete set of known codes.
               for (AssetDirectory folder : (ArrayList<AssetDirectory>)folders) {
                  UserContentManager.scanUserContent(activity, folder, knownIds);
               }

               // The library is built only after every folder has been scanned, and buildSettings
               // then redraws the rows with the new data.
               SongLibraryLoader.buildLibrary(activity, folders);
               Toast.makeText(activity, "User content refreshed across all storage", 0).show();
               activity.buildSettings();
            }
            break;
         }
         case 19: {
            // Branches 19 to 25 share one pattern: a picker opened with the current value, and a
            // ColorTarget whose code tells which setting the result is stored in, here 9 for the
            // lyric font.
            ColorTarget callback = new ColorTarget(activity, 9);
            activity.showFontPicker("Lyric Font", callback);
            break;
         }
         case 20: {
            String currentText = LyricSettings.getSelectSongText(activity);
            ColorTarget callback = new ColorTarget(activity, 2);
            // The current text is prefilled, and the edited value comes back through ColorTarget
            // code 2.
            activity.showTextInput("Select a Song Text", "Custom Text", currentText, callback);
            break;
         }
         case 21: {
            int color = LyricSettings.getSelectSongColor(activity);
            ColorTarget callback = new ColorTarget(activity, 4);
            // The stored color preselects the picker, and the result comes back through
            // ColorTarget code 4.
            activity.showColorPicker("Select a Song Text Color", color, callback);
            break;
         }
         case 22: {
            ColorTarget callback = new ColorTarget(activity, 11);
            activity.showFontPicker("Select a Song Font", callback);
            break;
         }
         case 23: {
            String currentText = LyricSettings.getCustomBottomText(activity);
            ColorTarget callback = new ColorTarget(activity, 10);
            // The current bottom text is prefilled, and the result comes back through ColorTarget
            // code 10.
            activity.showTextInput("Custom Bottom Text", "Greeting / Custom Text", currentText, callback);
            break;
         }
         case 24: {
            int color = LyricSettings.getCustomBottomColor(activity);
            ColorTarget callback = new ColorTarget(activity, 3);
            activity.showColorPicker("Custom Bottom Text Color", color, callback);
            break;
         }
         case 25: {
            ColorTarget callback = new ColorTarget(activity, 7);
            activity.showFontPicker("Custom Bottom Font", callback);
            break;
         }
         case 26: {
            // Branches 26 and 27 open the same picker; 27 only shows a short toast first.
            activity.showSoundfontPicker();
            break;
         }
         case 27: {
            Toast.makeText(activity, "Scanning for soundfonts...", 0).show();
            activity.showSoundfontPicker();
            break;
         }
         case 28: {
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_volume_slider, null);
            TextView valueText = (TextView)dialogView.findViewById(R.id.volume_value_text);
            Slider slider = (Slider)dialogView.findViewById(R.id.volume_slider);
            // No range is set, so the layout's slider range applies and the stored volume must
            // fall inside it. A value of 80 shows as "80%".
            int volume = AudioPrefs.getMasterVolume(activity);
            slider.setValue((float)volume);
            valueText.setText(volume + "%");
            slider.addOnChangeListener(new SliderChangeListener(7, valueText));
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("MIDI Master Volume").setView(dialogView);
            // SliderSaveListener2 mode 5 stores the volume on Save, while mode 7 on the change
            // listener only updates the label.
            SliderSaveListener2 saveListener = new SliderSaveListener2(activity, slider, 5);
            builder.setPositiveButton("Save", saveListener);
            builder.setNegativeButton("Cancel", null);
            builder.show();
            break;
         }
         default: {
            // Any option not matched above lands here, and the choice goes to listener code 8.
            CharSequence[] choices = new CharSequence[]{"Save to MivoTro Folder (Automatic)", "Export File (System Storage Picker)"};
            AlertDialog.Builder builder = Utils.createTitledBuilder(activity, "Backup Configuration");
            SettingsDialogClickListener2 listener = new SettingsDialogClickListener2(activity, 8);
            builder.setItems(choices, listener);
            builder.show();
         }
      }

   }
}
