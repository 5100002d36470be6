package unnamed;

import android.widget.TextView;

import com.google.android.material.slider.Slider;

import java.util.Locale;

/**
 * Shows a settings slider's value while it moves; kind picks the format. 4: whole seconds
 * ("15s"). 12: one decimal ("1.5"). 13: whole number ("42"). Any other kind: percent ("80%").
 * Nothing is stored until the dialog's Save.
 */
public final class SliderChangeListener implements Slider.OnChangeListener {
    public final int kind;
    public final TextView valueView;

    public SliderChangeListener(int kind, TextView valueView) {
        this.kind = kind;
        this.valueView = valueView;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        switch (kind) {
            case 4:
                valueView.setText((int) value + "s");
                return;
            case 12:
                valueView.setText(String.format(Locale.US, "%.1f", value));
                return;
            case 13:
                valueView.setText(String.format(Locale.US, "%.0f", value));
                return;
            default:
                valueView.setText((int) value + "%");
                return;
        }
    }
}
