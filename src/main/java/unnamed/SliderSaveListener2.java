/*
 * A dialog button handler that saves the slider's current value to SharedPreferences and then
 * calls refreshSettings. The index chosen at construction picks the preference: 0, 1, 4, 6 and 7
 * go to mic_settings; 2 goes to bgv_settings; 3 and 5 go to audio_settings; and any other index
 * goes to lyric_settings.
 */
package unnamed;

import android.content.DialogInterface;

import com.google.android.material.slider.Slider;
import com.mivotro.android.SettingsActivity;

public final class SliderSaveListener2 implements android.content.DialogInterface.OnClickListener {
   public final int index;
   public final SettingsActivity activity;
   public final Slider slider;

   public SliderSaveListener2(SettingsActivity activity, Slider slider, int index) {
      this.index = index;
      this.activity = activity;
      this.slider = slider;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Which dialog button was pressed is ignored, so any button saves the value.
      int index = this.index;
      Slider slider = this.slider;
      SettingsActivity activity = this.activity;
      String[] fontNames;
      // The mapping is 0 mic_master_volume, 1 delay_level, 2 bgv_photo_interval, 3
      // mp3_master_volume, 4 echo_level, 5 master_volume, 6 clarity_level and 7 reverb_level.
      if (index != 0) {
         if (index != 1) {
            if (index != 2) {
               if (index != 3) {
                  if (index != 4) {
                     if (index != 5) {
                        if (index != 6) {
                           if (index != 7) {
                              fontNames = SettingsActivity.FONT_NAMES;
                              activity.getClass();
                              // Only this branch keeps the slider's fractional value, stored as a
                              // float. Every other branch truncates toward zero with an int cast,
                              // so 7.9 is stored as 7.
                              float thickness = slider.getValue();
                              int[] palette = LyricPrefs.palette;
                              // Mode 0 opens the private preferences file. apply updates the
                              // in-memory values before it returns and writes to disk in the
                              // background, so refreshSettings, called right after, already sees
                              // the new value.
                              activity.getSharedPreferences("lyric_settings", 0).edit().putFloat("lyric_outline_thickness", thickness).apply();
                              activity.refreshSettings();
                           } else {
                              fontNames = SettingsActivity.FONT_NAMES;
                              activity.getClass();
                              int value = (int)slider.getValue();
                              activity.getSharedPreferences("mic_settings", 0).edit().putInt("reverb_level", value).apply();
                              activity.refreshSettings();
                           }
                        } else {
                           fontNames = SettingsActivity.FONT_NAMES;
                           activity.getClass();
                           int value = (int)slider.getValue();
                           activity.getSharedPreferences("mic_settings", 0).edit().putInt("clarity_level", value).apply();
                           activity.refreshSettings();
                        }
                     } else {
                        fontNames = SettingsActivity.FONT_NAMES;
                        activity.getClass();
                        int value = (int)slider.getValue();
                        String[] channelModes = AudioSettings.CHANNEL_MODES;
                        activity.getSharedPreferences("audio_settings", 0).edit().putInt("master_volume", value).apply();
                        activity.refreshSettings();
                     }
                  } else {
                     fontNames = SettingsActivity.FONT_NAMES;
                     activity.getClass();
                     int value = (int)slider.getValue();
                     activity.getSharedPreferences("mic_settings", 0).edit().putInt("echo_level", value).apply();
                     activity.refreshSettings();
                  }
               } else {
                  fontNames = SettingsActivity.FONT_NAMES;
                  activity.getClass();
                  int value = (int)slider.getValue();
                  String[] channelModes = AudioSettings.CHANNEL_MODES;
                  activity.getSharedPreferences("audio_settings", 0).edit().putInt("mp3_master_volume", value).apply();
                  activity.refreshSettings();
               }
            } else {
               fontNames = SettingsActivity.FONT_NAMES;
               activity.getClass();
               int value = (int)slider.getValue();
               activity.getSharedPreferences("bgv_settings", 0).edit().putInt("bgv_photo_interval", value).apply();
               activity.refreshSettings();
            }
         } else {
            fontNames = SettingsActivity.FONT_NAMES;
            activity.getClass();
            int value = (int)slider.getValue();
            activity.getSharedPreferences("mic_settings", 0).edit().putInt("delay_level", value).apply();
            activity.refreshSettings();
         }
      } else {
         fontNames = SettingsActivity.FONT_NAMES;
         activity.getClass();
         int value = (int)slider.getValue();
         // The int is written under the same key that the mic settings use for their master
         // volume, and any later read must use getInt.
         activity.getSharedPreferences("mic_settings", 0).edit().putInt("mic_master_volume", value).apply();
         activity.refreshSettings();
      }

   }
}
