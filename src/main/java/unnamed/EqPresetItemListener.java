/*
 * Copies the gains of the preset at the tapped dropdown position into the shared gains array, then
 * moves each band slider to that gain and writes it as text, band by band.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

import java.util.Locale;

/**
 * Applies the equalizer preset picked from the dropdown to the ten band sliders, the shared
 * gains and the gain texts.
 */
public final class EqPresetItemListener implements AdapterView.OnItemClickListener {
    public final float[] gains;
    public final Slider[] sliders;
    public final TextView[] gainTexts;

    public EqPresetItemListener(float[] gains, Slider[] sliders, TextView[] gainTexts) {
        this.gains = gains;
        this.sliders = sliders;
        this.gainTexts = gainTexts;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dropdown position indexes AudioSettings.EQ_PRESETS directly, so the dropdown's order
        // must match that array's order.
        float[] preset = AudioSettings.EQ_PRESETS[position].gains;
        for (int band = 0; band < sliders.length; band++) {
            gains[band] = preset[band];
            sliders[band].setValue(preset[band]);
            // Locale.US keeps a dot as the decimal separator, so -3.5 shows as "-3.5" and 2 as
            // "2.0".
            gainTexts[band].setText(String.format(Locale.US, "%.1f", preset[band]));
        }
    }
}
