package unnamed;

import android.widget.CompoundButton;

/**
 * The switch of an experimental setting row: keeps the row's state and runs its action with it.
 */
public final class SettingSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final ExperimentalSetting setting;

    public SettingSwitchListener(int kind, ExperimentalSetting setting) {
        this.kind = kind;
        this.setting = setting;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        setting.checked = isChecked;
        if (setting.runner != null) {
            setting.runner.apply(isChecked);
        }
    }
}
