package unnamed;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Enables target only while the box is checked (the agree box of the download disclaimer).
 */
public final class EnableOnCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final View target;

    public EnableOnCheckListener(int kind, View target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.setEnabled(isChecked);
    }
}
