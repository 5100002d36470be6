package unnamed;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.mivotro.android.MenuActivity;

/**
 * OK of the menu's disclaimer: when the box was offered and ticked, the disclaimer is skipped from
 * then on.
 */
public final class ConfirmButtonListener implements DialogInterface.OnClickListener {
    public final MenuActivity activity;
    public final boolean forceShow;
    public final CheckBox dontShowAgain;

    public ConfirmButtonListener(MenuActivity activity, boolean forceShow, CheckBox dontShowAgain) {
        this.activity = activity;
        this.forceShow = forceShow;
        this.dontShowAgain = dontShowAgain;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!forceShow && dontShowAgain != null && dontShowAgain.isChecked()) {
            activity.getSharedPreferences("behavior_settings", 0).edit()
                    .putBoolean("skip_disclaimer", true).apply();
        }
    }
}
