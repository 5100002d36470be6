/*
 * Handles touches on input fields for several screens, with kind choosing both the branch and the
 * class target must have. Kind 0 toggles a dropdown's popup, 1 and 2 focus the activity's own
 * search field, and 3 or any other value focus the touched view itself. Each branch acts only on
 * finger release (action 1, MotionEvent.ACTION_UP). onTouch always returns false, so the view
 * still receives the full event and its own handling runs.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.mivotro.android.ArtistListActivity;
import com.mivotro.android.MediaPlayerActivity;
import com.mivotro.android.NewSongsActivity;
import com.mivotro.android.SongListActivity;

public final class InputTouchListener implements View.OnTouchListener {
    /**
     * 0 expects an AutoCompleteTextView as target, 1 ArtistListActivity, 2 MediaPlayerActivity, 3
     * NewSongsActivity, and any other value SongListActivity; a mismatch fails with
     * ClassCastException on the first touch.
     */
    public final int kind;
    public final Object target;

    public InputTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                // A dropdown field (material's exposed dropdown menu): a release toggles its popup.
                AutoCompleteTextView dropdown = (AutoCompleteTextView) this.target;
                if (motionEvent.getAction() == 1) {
                    // A release while the popup is open closes it; otherwise focus is requested
                    // first, so the list opens on a focused field.
                    if (dropdown.isPopupShowing()) {
                        dropdown.dismissDropDown();
                    } else {
                        dropdown.requestFocus();
                        dropdown.showDropDown();
                    }
                    break;
                }
                break;
            case 1:
                ArtistListActivity artistListActivity = (ArtistListActivity) this.target;
                int i = ArtistListActivity.initialIndex;
                artistListActivity.getClass();
                if (motionEvent.getAction() == 1) {
                    // performClick runs the view's click listener and accessibility click event
                    // for this release.
                    view.performClick();
                    EditText editText = artistListActivity.etSearch;
                    // Allows the keyboard on focus for the field, focuses it, then asks for the
                    // keyboard explicitly; flag 1 is InputMethodManager.SHOW_IMPLICIT.
                    editText.setShowSoftInputOnFocus(true);
                    editText.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) artistListActivity.getSystemService("input_method");
                    // If the input method service is unavailable, the field stays focused but no
                    // keyboard is requested.
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(editText, 1);
                        break;
                    }
                }
                break;
            case 2:
                MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) this.target;
                int i2 = MediaPlayerActivity.DEFAULT_FLAG;
                mediaPlayerActivity.getClass();
                if (motionEvent.getAction() == 1) {
                    view.performClick();
                    // Uses the activity's searchEntry field, which need not be the touched view.
                    EditText editText2 = mediaPlayerActivity.searchEntry;
                    editText2.setShowSoftInputOnFocus(true);
                    editText2.requestFocus();
                    InputMethodManager inputMethodManager2 = (InputMethodManager) mediaPlayerActivity.getSystemService("input_method");
                    if (inputMethodManager2 != null) {
                        inputMethodManager2.showSoftInput(editText2, 1);
                        break;
                    }
                }
                break;
            case 3:
                Context newSongsActivity = (NewSongsActivity) this.target;
                int i3 = NewSongsActivity.defaultFlag;
                newSongsActivity.getClass();
                if (motionEvent.getAction() == 1) {
                    view.performClick();
                    // Here the touched view itself is the field, so this listener must be attached
                    // to an EditText.
                    EditText editText3 = (EditText) view;
                    editText3.setShowSoftInputOnFocus(true);
                    editText3.requestFocus();
                    InputMethodManager inputMethodManager3 = (InputMethodManager) newSongsActivity.getSystemService("input_method");
                    if (inputMethodManager3 != null) {
                        inputMethodManager3.showSoftInput(editText3, 1);
                        break;
                    }
                }
                break;
            default:
                // Catches every kind other than 0 to 3.
                Context songListActivity = (SongListActivity) this.target;
                int i4 = SongListActivity.NO_FLAGS;
                songListActivity.getClass();
                if (motionEvent.getAction() == 1) {
                    view.performClick();
                    EditText editText4 = (EditText) view;
                    editText4.setShowSoftInputOnFocus(true);
                    editText4.requestFocus();
                    InputMethodManager inputMethodManager4 = (InputMethodManager) songListActivity.getSystemService("input_method");
                    if (inputMethodManager4 != null) {
                        inputMethodManager4.showSoftInput(editText4, 1);
                        break;
                    }
                }
                break;
        }
        return false;
    }
}
