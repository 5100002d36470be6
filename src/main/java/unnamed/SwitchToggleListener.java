package unnamed;

import android.view.View;

import com.mivotro.android.HelpActivity;

/**
 * Click handler for several screens; kind picks the case and the type target must have.
 * 9: the help screen's up button.
 */
public final class SwitchToggleListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SwitchToggleListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 9:
                ((HelpActivity) target).finish();
                return;
            default:
                return;
        }
    }
}
