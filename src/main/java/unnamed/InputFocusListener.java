package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.mivotro.android.ArtistListActivity;
import com.mivotro.android.FavoriteSongsActivity;
import com.mivotro.android.NewSongsActivity;

/**
 * Focus listener of the artist, new-songs and favourites screens. A focused EditText becomes the
 * field the on-screen keypad types into, with the soft keyboard kept from opening on focus. Mode 0
 * only does that; any other mode also scales the focused view up by 5% and raises it.
 */
public final class InputFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final Activity activity;

    public InputFocusListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (mode != 0) {
            // The running animation is cancelled first, so quick focus changes do not leave the
            // view at a mid-animation scale.
            view.animate().cancel();
            if (hasFocus) {
                view.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150L).start();
                view.setZ(10.0f);
            } else {
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).start();
                view.setZ(0.0f);
            }
        }
        if (hasFocus && view instanceof EditText) {
            EditText editText = (EditText) view;
            if (activity instanceof ArtistListActivity) {
                ((ArtistListActivity) activity).latestFocus = editText;
            } else if (activity instanceof NewSongsActivity) {
                ((NewSongsActivity) activity).focusedEntry = editText;
            } else {
                ((FavoriteSongsActivity) activity).activeInput = editText;
            }
            editText.setShowSoftInputOnFocus(false);
        }
    }
}
