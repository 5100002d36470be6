/*
 * Keeps a caller-owned float array and a label in step with a Material slider, and switches a
 * preset dropdown to "Manual" whenever the user drags the slider.
 */
package unnamed;

import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import com.mivotro.android.SettingsActivity;

import java.util.Locale;

public final class SliderValueListener implements Slider.OnChangeListener {

    public final float[] values;
    public final int index;
    public final TextView valueView;
    public final MaterialAutoCompleteTextView manualField;

    public SliderValueListener(float[] values, int index,
            TextView valueView, MaterialAutoCompleteTextView manualField) {
        this.values = values;
        this.index = index;
        this.valueView = valueView;
        this.manualField = manualField;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        String[] presetNames = SettingsActivity.PRESET_NAMES;
        // Writes into the array passed in, so every holder of that array sees the new value at
        // this index.
        values[index] = value;
        // Locale.US always gives a dot separator with one decimal, so a value of 3 shows as "3.0".
        String text = String.format(Locale.US, "%.1f", value);
        valueView.setText(text);
        // Changes made in code arrive with fromUser false and leave the dropdown as it is.
        if (fromUser) {
            // The false argument keeps the dropdown from filtering its list on this text.
            manualField.setText("Manual", false);
        }
    }
}
