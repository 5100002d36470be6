/*
 * Dialog button handler that saves two slider values, one for portrait and one for landscape, to
 * the lyric_settings shared preferences and then calls activity.u(). A mode of 0 writes the lyric
 * font size keys; any other mode writes the countdown image size keys.
 */
package unnamed;

import android.content.DialogInterface;

import com.google.android.material.slider.Slider;
import com.mivotro.android.SettingsActivity;

public final class FontSizeSaveListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final Slider landscapeSlider;
    public final Slider portraitSlider;
    public final int mode;

    /**
     * The second argument is the portrait slider and the third the landscape one, whatever their
     * parameter names say.
     */
    public FontSizeSaveListener(SettingsActivity settingsActivity, Slider dataSource, Slider landscape, int i) {
        this.mode = i;
        this.activity = settingsActivity;
        this.portraitSlider = dataSource;
        this.landscapeSlider = landscape;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The dialog and the button index are ignored; only mode picks the pair of keys.
        if (this.mode == 0) {
            SettingsActivity settingsActivity = this.activity;
            float value = this.portraitSlider.getValue();
            // Mode 0 here is MODE_PRIVATE. Each value is written through its own editor with
            // apply, which updates the in-memory preferences at once and writes to disk later, so
            // u already sees both new values.
            settingsActivity.getSharedPreferences("lyric_settings", 0).edit().putFloat("lyric_font_size_portrait", value).apply();
            float value2 = this.landscapeSlider.getValue();
            this.activity.getSharedPreferences("lyric_settings", 0).edit().putFloat("lyric_font_size_landscape", value2).apply();
            this.activity.u();
        } else {
            SettingsActivity settingsActivity2 = this.activity;
            float value3 = this.portraitSlider.getValue();
            settingsActivity2.getSharedPreferences("lyric_settings", 0).edit().putFloat("countdown_image_size_portrait", value3).apply();
            float value4 = this.landscapeSlider.getValue();
            this.activity.getSharedPreferences("lyric_settings", 0).edit().putFloat("countdown_image_size_landscape", value4).apply();
            this.activity.u();
        }
    }
}
