/*
 * Long-click handler whose index picks the action: indexes 0 and 1 cast the callback to
 * KeypadPanel and clear its search, and any other index casts it to SettingsActivity and opens
 * DiagnosticActivity. Every branch returns true, so the long click is consumed.
 */
package unnamed;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.mivotro.android.DiagnosticActivity;
import com.mivotro.android.SettingsActivity;

public final class DiagnosticLongClickListener implements View.OnLongClickListener {
    public final int index;
    public final KeyEvent.Callback callback;

    public DiagnosticLongClickListener(android.view.KeyEvent.Callback callback, int index) {
        this.index = index;
        this.callback = callback;
    }

    @Override
    public final boolean onLongClick(View v) {
        // The callback must be the type the index expects, or the cast throws ClassCastException.
        switch (index) {
            case 0: {
                ((KeypadPanel) callback).clearSearch();
                return true;
            }
            case 1: {
                ((KeypadPanel) callback).clearSearch();
                return true;
            }
            default: {
                SettingsActivity contextual = (SettingsActivity) callback;
                contextual.startActivity(new Intent(contextual, DiagnosticActivity.class));
                return true;
            }
        }
    }
}
