package unnamed;

import android.content.DialogInterface;

import com.mivotro.android.SettingsActivity;

/**
 * Saves an audio setting from a dialog; kind picks what payload holds. 1: the melody channel
 * (int[] parallel to the items). 2: the ten equalizer gains (float[] edited by the sliders).
 * 3: the polyphony (String[] of voice counts parallel to the items).
 */
public final class PortSaveListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final int kind;
    public final Object payload;

    public PortSaveListener(SettingsActivity activity, int kind, Object payload) {
        this.activity = activity;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1:
                activity.getSharedPreferences("audio_settings", 0).edit()
                        .putInt("melody_channel", ((int[]) payload)[which]).apply();
                break;
            case 2:
                AudioSettings.setEqGains(activity, (float[]) payload);
                break;
            default:
                activity.getSharedPreferences("audio_settings", 0).edit()
                        .putInt("midi_polyphony", Integer.parseInt(((String[]) payload)[which])).apply();
                break;
        }
        activity.refreshSettings();
    }
}
