package unnamed;

import com.mivotro.android.SettingsActivity;

/**
 * Runs after a settings dialog changed something. Kind 1 (Pitch Detection) first re-reads every
 * row the open dialog registered in SettingsViews.choiceBindings; every kind then refreshes the
 * settings screen.
 */
public final class SettingsListener1 implements Runnable {
    public final SettingsActivity activity;
    public final int kind;

    public SettingsListener1(SettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            for (Object binding : SettingsViews.choiceBindings) {
                ((Runnable) binding).run();
            }
        }
        activity.refreshSettings();
    }
}
