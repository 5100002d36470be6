/*
 * One listener class serves many settings switches, and the switchId given at construction picks
 * which boolean preference the switch writes. Every case saves the checked state with apply into a
 * named SharedPreferences file and then calls buildSettings on the activity. Case 6 also starts or
 * stops the remote broadcast server and its service.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;
import android.widget.CompoundButton;

import com.mivotro.android.SettingsActivity;
import com.mivotro.android.remote.RemoteServerService;

public final class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects the preference in onCheckedChanged: 0 is video, 1–4 are lyric options, 5 is audio, 6
     * enables remote, and 7 and 8 are landscape behavior. Any other value, negatives included,
     * writes auto_check_updates.
     */
    public final int switchId;
    public final SettingsActivity activity;

    public SettingsSwitchListener(SettingsActivity settingsActivity, int i) {
        this.switchId = i;
        this.activity = settingsActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.switchId;
        SettingsActivity settingsActivity = this.activity;
        switch (i) {
            case 0: {
                // Mode 0 is Context.MODE_PRIVATE. apply writes to disk asynchronously, but the
                // in-memory value is already updated when buildSettings reads it.
                settingsActivity.getSharedPreferences("bgv_settings", 0).edit().putBoolean("bgv_continuous_video", z).apply();
                settingsActivity.buildSettings();
                return;
            }
            case 1: {
                int[] palette = LyricSettings.colorPalette;
                settingsActivity.getSharedPreferences("lyric_settings", 0).edit().putBoolean("lyric_use_random_color", z).apply();
                settingsActivity.buildSettings();
                return;
            }
            case 2: {
                int[] palette = LyricSettings.colorPalette;
                settingsActivity.getSharedPreferences("lyric_settings", 0).edit().putBoolean("lyric_show_shadow", z).apply();
                settingsActivity.buildSettings();
                return;
            }
            case 3: {
                int[] palette = LyricSettings.colorPalette;
                settingsActivity.getSharedPreferences("lyric_settings", 0).edit().putBoolean("lyric_four_line_portrait", z).apply();
                settingsActivity.buildSettings();
                return;
            }
            case 4: {
                int[] palette = LyricSettings.colorPalette;
                settingsActivity.getSharedPreferences("lyric_settings", 0).edit().putBoolean("lyric_randomize_intro_style", z).apply();
                settingsActivity.buildSettings();
                return;
            }
            case 5: {
                String[] channelModes = AudioPrefs.CHANNEL_MODES;
                settingsActivity.getSharedPreferences("audio_settings", 0).edit().putBoolean("experimental_chorus_mp3", z).apply();
                settingsActivity.buildSettings();
                return;
            }
            case 6: {
                settingsActivity.getSharedPreferences("remote_settings", 0).edit().putBoolean("remote_enabled", z).apply();
                // Enabling schedules a server start on the configured remote port and launches the
                // service; disabling stops the server instance first and then the service.
                if (z) {
                    RemoteBroadcastServer.getInstance(AppUtils.getRemotePort(settingsActivity)).scheduleStart();
                    RemoteServerService.launch(settingsActivity);
                } else {
                    RemoteBroadcastServer.stopInstance();
                    // A failure to stop the service is logged and swallowed, so buildSettings
                    // still runs.
                    try {
                        settingsActivity.stopService(new Intent(settingsActivity, RemoteServerService.class));
                    } catch (Exception e) {
                        Log.e("RemoteServerService", "Failed to stop RemoteServerService", e);
                    }
                }
                settingsActivity.buildSettings();
                return;
            }
            case 7: {
                settingsActivity.getSharedPreferences("behavior_settings", 0).edit().putBoolean("show_dialog_landscape", z).apply();
                settingsActivity.buildSettings();
                return;
            }
            case 8: {
                settingsActivity.getSharedPreferences("behavior_settings", 0).edit().putBoolean("hide_controls_landscape", z).apply();
                settingsActivity.buildSettings();
                return;
            }
            // Reached for every id not listed above, so an unexpected id silently writes this
            // preference.
            default: {
                settingsActivity.getSharedPreferences("behavior_settings", 0).edit().putBoolean("auto_check_updates", z).apply();
                settingsActivity.buildSettings();
                return;
            }
        }
    }
}
