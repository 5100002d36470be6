/*
 * Focus listener for the song list screen, with two modes chosen at construction. Both modes
 * record a focused EditText as the activity's activeInput and stop it from opening the soft
 * keyboard on focus. Any mode other than 0 also scales and raises the view as focus comes and
 * goes.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.mivotro.android.SongListActivity;

public final class SongListFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final SongListActivity activity;

    public SongListFocusListener(SongListActivity songListActivity, int i) {
        this.mode = i;
        this.activity = songListActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        switch (this.mode) {
            case 0:
                SongListActivity songListActivity = this.activity;
                int i = SongListActivity.NO_FLAGS;
                songListActivity.getClass();
                if (z && (view instanceof EditText)) {
                    EditText editText = (EditText) view;
                    songListActivity.activeInput = editText;
                    editText.setShowSoftInputOnFocus(false);
                    return;
                }
                return;
            default:
                SongListActivity songListActivity2 = this.activity;
                int i2 = SongListActivity.NO_FLAGS;
                songListActivity2.getClass();
                // The running animation is cancelled first, so a fast focus change does not let an
                // older scale animation finish over the new one.
                view.animate().cancel();
                // Focused views grow to 105% and sit at Z 10 above their neighbours; unfocused
                // views return to full size and Z 0, each over 150 ms.
                if (z) {
                    view.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150L).start();
                    view.setZ(10.0f);
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).start();
                    view.setZ(0.0f);
                }
                if ((view instanceof EditText) && z) {
                    EditText editText2 = (EditText) view;
                    songListActivity2.activeInput = editText2;
                    editText2.setShowSoftInputOnFocus(false);
                    return;
                }
                return;
        }
    }
}
