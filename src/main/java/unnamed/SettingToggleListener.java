/*
 * Saves the state of one settings switch, chosen by settingId, into a boolean key of one of
 * several private SharedPreferences files, then usually asks the SettingsActivity to refresh its
 * views. Ids 1, 14 and 15 also act on the change: Bluetooth relay setup with a permission request,
 * starting or stopping the remote broadcast server and its service, and a call to the no-overlap
 * helper. Ids 17, 19 and every id without its own case only save, without a refresh.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.mivotro.android.SettingsActivity;
import com.mivotro.android.remote.RemoteServerService;

import java.util.UUID;

/**
 * One instance is made per switch, so settingId fixes the branch every toggle of that switch
 * takes.
 */
public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
   public final int settingId;
   public final SettingsActivity activity;

   public SettingToggleListener(SettingsActivity activity, int settingId) {
      this.settingId = settingId;
      this.activity = activity;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      String[] HEADER_TITLES;
      SharedPreferences prefs;
      SharedPreferences.Editor editor;
      int[] palette;
      String[] items;
      switch (this.settingId) {
         case 0:
            HEADER_TITLES = SettingsActivity.FONT_NAMES;
            // Mode 0 is MODE_PRIVATE. apply updates the in-memory preferences at once and writes
            // the file in the background.
            prefs = activity.getSharedPreferences("behavior_settings", 0);
            editor = prefs.edit();
            editor.putBoolean("auto_check_updates", isChecked).apply();
            activity.refreshSettings();
            break;

         case 1:
            HEADER_TITLES = SettingsActivity.FONT_NAMES;
            UUID bluetoothUuid = RelayBridge.serviceUuid;
            // Without a Bluetooth adapter the flag is not saved, and a long toast explains why
            // before the refresh.
            if (BluetoothAdapter.getDefaultAdapter() != null) {
               prefs = activity.getSharedPreferences("remote_settings", 0);
               editor = prefs.edit();
               // The flag is saved before the permission check, whichever branch follows.
               editor.putBoolean("remote_bluetooth_enabled", isChecked).apply();
               // Enabling while hasBluetoothPermissions is false requests the connect and
               // advertise permissions under code 7301 and skips applying and refreshing here.
               // Disabling, or enabling with permissions present, applies the setting at once.
               if (isChecked && !RelayBridge.hasBluetoothPermissions(activity)) {
                  String[] perms = new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE"};
                  ActivityCompat.requestPermissions(activity, perms, 7301);
               } else {
                  RelayBridge.applyBluetoothSetting(activity);
                  activity.refreshSettings();
               }
            } else {
               Toast.makeText(activity, "Bluetooth is not available on this device", 1).show();
               activity.refreshSettings();
            }
            break;

         case 2:
            HEADER_TITLES = SettingsActivity.FONT_NAMES;
            // Ids 0 and 2 through 6 write behavior_settings keys the same way.
            prefs = activity.getSharedPreferences("behavior_settings", 0);
            editor = prefs.edit();
            editor.putBoolean("show_dialog_landscape", isChecked).apply();
            activity.refreshSettings();
            break;

         case 3:
            HEADER_TITLES = SettingsActivity.FONT_NAMES;
            prefs = activity.getSharedPreferences("behavior_settings", 0);
            editor = prefs.edit();
            editor.putBoolean("disable_menu_animation", isChecked).apply();
            activity.refreshSettings();
            break;

         case 4:
            HEADER_TITLES = SettingsActivity.FONT_NAMES;
            prefs = activity.getSharedPreferences("behavior_settings", 0);
            editor = prefs.edit();
            editor.putBoolean("hide_controls_landscape", isChecked).apply();
            activity.refreshSettings();
            break;

         case 5:
            HEADER_TITLES = SettingsActivity.FONT_NAMES;
            prefs = activity.getSharedPreferences("behavior_settings", 0);
            editor = prefs.edit();
            editor.putBoolean("disable_search_keyboard", isChecked).apply();
            activity.refreshSettings();
            break;

         case 6:
            HEADER_TITLES = SettingsActivity.FONT_NAMES;
            prefs = activity.getSharedPreferences("behavior_settings", 0);
            editor = prefs.edit();
            editor.putBoolean("pip_enabled", isChecked).apply();
            activity.refreshSettings();
            break;

         case 7:
            HEADER_TITLES = SettingsActivity.FONT_NAMES;
            // Ids 7 and 8 go to score_settings, 9 to bgv_settings, and 10 to 13 to lyric_settings.
            prefs = activity.getSharedPreferences("score_settings", 0);
            editor = prefs.edit();
            editor.putBoolean("score_allow_mtv", isChecked).apply();
            activity.refreshSettings();
            break;

         case 8:
            HEADER_TITLES = SettingsActivity.FONT_NAMES;
            prefs = activity.getSharedPreferences("score_settings", 0);
            editor = prefs.edit();
            editor.putBoolean("score_allow_mp3", isChecked).apply();
            activity.refreshSettings();
            break;

         case 9:
            HEADER_TITLES = SettingsActivity.FONT_NAMES;
            prefs = activity.getSharedPreferences("bgv_settings", 0);
            editor = prefs.edit();
            editor.putBoolean("bgv_continuous_video", isChecked).apply();
            activity.refreshSettings();
            break;

         case 10:
            HEADER_TITLES = SettingsActivity.FONT_NAMES;
            palette = LyricPrefs.palette;
            prefs = activity.getSharedPreferences("lyric_settings", 0);
            editor = prefs.edit();
            editor.putBoolean("lyric_use_random_color", isChecked).apply();
            activity.refreshSettings();
            break;

         case 11:
            HEADER_TITLES = SettingsActivity.FONT_NAMES;
            palette = LyricPrefs.palette;
            prefs = activity.getSharedPreferences("lyric_settings", 0);
            editor = prefs.edit();
            editor.putBoolean("lyric_show_shadow", isChecked).apply();
            activity.refreshSettings();
            break;

         case 12:
            HEADER_TITLES = SettingsActivity.FONT_NAMES;
            palette = LyricPrefs.palette;
            prefs = activity.getSharedPreferences("lyric_settings", 0);
            editor = prefs.edit();
            editor.putBoolean("lyric_four_line_portrait", isChecked).apply();
            activity.refreshSettings();
            break;

         case 13:
            HEADER_TITLES = SettingsActivity.FONT_NAMES;
            palette = LyricPrefs.palette;
            prefs = activity.getSharedPreferences("lyric_settings", 0);
            editor = prefs.edit();
            editor.putBoolean("lyric_randomize_intro_style", isChecked).apply();
            activity.refreshSettings();
            break;

         case 14:
            HEADER_TITLES = SettingsActivity.FONT_NAMES;
            prefs = activity.getSharedPreferences("remote_settings", 0);
            editor = prefs.edit();
            // The flag is stored before the server is started or stopped.
            editor.putBoolean("remote_enabled", isChecked).apply();
            if (isChecked) {
               // Enabling starts the RemoteBroadcastServer on the port from AppUtils and launches
               // RemoteServerService.
               int port = AppUtils.getRemotePort(activity);
               RemoteBroadcastServer inst = RemoteBroadcastServer.getInstance(port);
               inst.scheduleStart();
               RemoteServerService.launch(activity);
            } else {
               // Disabling stops the server instance and the service. A failing stopService is
               // only logged, so the refresh below still runs.
               RemoteBroadcastServer.stopInstance();
               try {
                  activity.stopService(new Intent(activity, RemoteServerService.class));
               } catch (Exception e) {
                  Log.e("RemoteServerService", "Failed to stop RemoteServerService", e);
               }
            }
            activity.refreshSettings();
            break;

         case 15:
            HEADER_TITLES = SettingsActivity.FONT_NAMES;
            // This id writes no key here; the value goes to AppUtils.setNoOverlap instead.
            AppUtils.setNoOverlap(activity, isChecked);
            activity.refreshSettings();
            break;

         case 16:
            HEADER_TITLES = SettingsActivity.FONT_NAMES;
            items = AudioSettings.CHANNEL_MODES;
            // Ids 16 and 18 write audio_settings keys.
            prefs = activity.getSharedPreferences("audio_settings", 0);
            editor = prefs.edit();
            editor.putBoolean("experimental_chorus_mp3", isChecked).apply();
            activity.refreshSettings();
            break;

         case 17:
            HEADER_TITLES = SettingsActivity.FONT_NAMES;
            prefs = activity.getSharedPreferences("remote_settings", 0);
            editor = prefs.edit();
            // Unlike most ids, 17 and 19 save without calling refreshSettings.
            editor.putBoolean("remote_live_digits", isChecked).apply();
            break;

         case 18:
            HEADER_TITLES = SettingsActivity.FONT_NAMES;
            items = AudioSettings.CHANNEL_MODES;
            prefs = activity.getSharedPreferences("audio_settings", 0);
            editor = prefs.edit();
            editor.putBoolean("midi_volume_equalization", isChecked).apply();
            activity.refreshSettings();
            break;

         case 19:
            HEADER_TITLES = SettingsActivity.FONT_NAMES;
            prefs = activity.getSharedPreferences("remote_settings", 0);
            editor = prefs.edit();
            editor.putBoolean("remote_show_qr", isChecked).apply();
            break;

         // Every id above 19, and any negative id, lands here and saves remote_alt_text, also
         // without a refresh.
         default:
            HEADER_TITLES = SettingsActivity.FONT_NAMES;
            prefs = activity.getSharedPreferences("remote_settings", 0);
            editor = prefs.edit();
            editor.putBoolean("remote_alt_text", isChecked).apply();
      }

   }
}
