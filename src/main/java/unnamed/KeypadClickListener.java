/*
 * Routes clicks from many buttons through one listener, which picks the action by caseId and casts
 * target and extra to the types that branch expects. Cases 0, 2, 4, 5 and 7 run the same on-screen
 * keypad against an EditText held by an activity: CLR empties it, DEL deletes, SPACE and any other
 * label insert text at the cursor, and ABC toggles the system soft keyboard. Case 1 opens an
 * artist's song list, cases 3, 6 and 8 hand a cache entry to a callback, cases 9 and 10 copy to
 * and paste from the clipboard, and any other caseId drives player keys.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.mivotro.android.ArtistListActivity;
import com.mivotro.android.FavoriteSongsActivity;
import com.mivotro.android.MediaPlayerActivity;
import com.mivotro.android.NewSongsActivity;
import com.mivotro.android.SongListActivity;
import com.mivotro.android.ui.ActivationDialogFragment;

/**
 * The listener keeps no state between clicks, so every change it makes lands in the target object
 * or its views.
 */
public final class KeypadClickListener implements View.OnClickListener {
    /**
     * Selects the branch of onClick: 0 to 10 each have their own case, and any other value falls
     * to the player-key branch.
     */
    public final int caseId;
    /**
     * Receiver of the action; each branch casts it to one concrete type, so pairing a caseId with
     * the wrong object fails with ClassCastException at click time rather than at construction.
     */
    public final Object target;
    /**
     * Per-button argument: the key label for keypad and player cases, an item for cases 1, 3, 6
     * and 8, the device ID for case 9 and the field to fill for case 10.
     */
    public final Object extra;

    public KeypadClickListener(Object target, int caseId, Object extra) {
        this.caseId = caseId;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        // Every case ends with return, so no branch runs into the next one.
        switch (caseId) {
            case 0: {
                ArtistListActivity activity = (ArtistListActivity) target;

                String buttonValue = (String) extra;

                // The field that last had focus; if none has been recorded, the press is ignored.
                EditText tv = activity.latestFocus;
                if (tv != null) {
                    // Both ends are read before the switch because DEL needs the whole range and
                    // the insert branches use start as the cursor position.
                    int start = tv.getSelectionStart();
                    int end = tv.getSelectionEnd();

                    // A switch on a String compares with equals, so labels match exactly and
                    // case-sensitively; any label not listed is typed into the field as text.
                    switch (buttonValue) {
                        case "CLR":
                            ((EditText) tv).setText("");
                            break;
                        case "DEL":
                            Editable text = tv.getText();
                            // A selection is removed whole; with only a cursor, the single char
                            // before it is removed. Example: "abc" with the cursor at 2 becomes
                            // "ac", with 1 to 3 selected it becomes "a", and with the cursor at 0
                            // it is left unchanged.
                            if (start != end) {
                                text.delete(start, end);
                            } else if (start > 0) {
                                text.delete(start - 1, start);
                            }
                            break;
                        case "SPACE":
                            tv.getText().insert(start, " ");
                            break;
                        // Toggles the soft keyboard through the field's show-on-focus flag:
                        // turning the flag off also hides the keyboard so only the on-screen
                        // keypad types, and turning it on shows the keyboard again.
                        case "ABC": {
                                EditText editText = (EditText) tv;
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    // The direction depends only on this flag, not on whether the
                                    // keyboard is visible at the moment.
                                    if (editText.getShowSoftInputOnFocus()) {
                                        editText.setShowSoftInputOnFocus(false);
                                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                    } else {
                                        editText.setShowSoftInputOnFocus(true);
                                        // Focus is requested first because showSoftInput acts on
                                        // the view that holds input focus.
                                        editText.requestFocus();
                                        InputMethodManager imm2 = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        if (imm2 != null) {
                                            imm2.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                                        }
                                    }
                                }
                                break;
                            }
                        default:
                            // Inserts at start without removing any selection, so pressing "5"
                            // with "abc" selected from 1 to 3 gives "a5bc".
                            tv.getText().insert(start, buttonValue);
                            break;
                    }
                }
                return;
            }
            case 1: {
                ClickContext dispatcher = (ClickContext) target;
                ArtistItem item = (ArtistItem) extra;

                    // The activity is reached through the dispatcher's callback target, because
                    // this listener's own target holds the dispatcher.
                    ArtistListActivity activity = (ArtistListActivity) dispatcher.callback.target;
                    int initialIndex = ArtistListActivity.initialIndex;

                    // Opens the song list for the clicked artist and passes the activity's path
                    // and the artist name as extras under these two keys.
                    Intent intent = new Intent(activity, SongListActivity.class);
                    intent.putExtra("mgok_path", activity.mgokPath);
                    intent.putExtra("artist_name", item.name);
                    activity.startActivity(intent);
                return;
            }
            case 2: {
                FavoriteSongsActivity activity = (FavoriteSongsActivity) target;
                String buttonValue = (String) extra;

                // Picks a field on the first press: the search entry if it exists, else the code
                // entry. The choice is stored back on the activity, so later presses reuse it.
                if (activity.activeInput == null) {
                    EditText searchBar = activity.searchEntry;
                    activity.activeInput = (searchBar != null) ? searchBar : activity.codeEntry;
                }

                EditText tv = activity.activeInput;
                // Both candidate fields may be null, in which case the press does nothing.
                if (tv != null) {
                    int start = tv.getSelectionStart();
                    int end = tv.getSelectionEnd();

                    switch (buttonValue) {
                        case "CLR":
                            ((EditText) tv).setText("");
                            break;
                        case "DEL":
                            android.text.Editable text = tv.getText();
                            if (start != end) text.delete(start, end);
                            else if (start > 0) text.delete(start - 1, start);
                            break;
                        case "SPACE":
                            tv.getText().insert(start, " ");
                            break;
                        case "ABC": {
                                EditText editText = (EditText) tv;
                                android.view.inputmethod.InputMethodManager imm =
                                        (android.view.inputmethod.InputMethodManager)
                                                activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    // Here the keyboard is hidden only when the manager reports
                                    // this field active and accepting text and the flag is also
                                    // true. In every other case the else branch re-enables and
                                    // shows it, so a press after the keyboard closed some other
                                    // way reopens it.
                                    if (imm.isActive(editText) && imm.isAcceptingText() && editText.getShowSoftInputOnFocus()) {
                                        editText.setShowSoftInputOnFocus(false);
                                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                    } else {
                                        editText.setShowSoftInputOnFocus(true);
                                        editText.requestFocus();
                                        android.view.inputmethod.InputMethodManager imm2 =
                                                (android.view.inputmethod.InputMethodManager)
                                                        activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                                        if (imm2 != null) {
                                            imm2.showSoftInput(editText, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
                                        }
                                    }
                                }
                                break;
                            }
                        default:
                            tv.getText().insert(start, buttonValue);
                            break;
                    }
                }
                return;
            }

            // Forwards the item unchanged to the dispatcher's callback; cases 6 and 8 do the same
            // with their own dispatcher.
            case 3: {
                ClickContext dispatcher = (ClickContext) target;
                CacheEntryMetadata item = (CacheEntryMetadata) extra;
                dispatcher.callback.dispatch(item);
                return;
            }
            case 4: {
                MediaPlayerActivity activity = (MediaPlayerActivity) target;
                String buttonValue = (String) extra;
                // Unlike the other keypad cases, this one always edits the search entry, whichever
                // field has focus.
                EditText tv = activity.searchEntry;
                if (tv != null) {
                    int start = tv.getSelectionStart();
                    int end = tv.getSelectionEnd();

                    switch (buttonValue) {
                        case "CLR":
                            ((EditText) tv).setText("");
                            break;
                        case "DEL":
                            android.text.Editable text = tv.getText();
                            if (start != end) text.delete(start, end);
                            else if (start > 0) text.delete(start - 1, start);
                            break;
                        case "SPACE":
                            tv.getText().insert(start, " ");
                            break;
                        case "ABC": {
                                EditText editText = (EditText) tv;
                                android.view.inputmethod.InputMethodManager imm =
                                        (android.view.inputmethod.InputMethodManager)
                                                activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    if (editText.getShowSoftInputOnFocus()) {
                                        editText.setShowSoftInputOnFocus(false);
                                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                    } else {
                                        editText.setShowSoftInputOnFocus(true);
                                        editText.requestFocus();
                                        android.view.inputmethod.InputMethodManager imm2 =
                                                (android.view.inputmethod.InputMethodManager)
                                                        activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                                        if (imm2 != null) {
                                            imm2.showSoftInput(editText, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
                                        }
                                    }
                                }
                                break;
                            }
                        default:
                            tv.getText().insert(start, buttonValue);
                            break;
                    }
                }
                return;
            }

            case 5: {
                String buttonValue = (String) extra;
                NewSongsActivity activity = (NewSongsActivity) target;

                // The field recorded as focused; when it is null the press is ignored.
                EditText tv = activity.focusedEntry;
                if (tv != null) {
                    int start = tv.getSelectionStart();
                    int end = tv.getSelectionEnd();

                    switch (buttonValue) {
                        case "CLR":
                            ((EditText) tv).setText("");
                            break;
                        case "DEL":
                            android.text.Editable text = tv.getText();
                            if (start != end) text.delete(start, end);
                            else if (start > 0) text.delete(start - 1, start);
                            break;
                        case "SPACE":
                            tv.getText().insert(start, " ");
                            break;
                        case "ABC": {
                                EditText editText = (EditText) tv;
                                android.view.inputmethod.InputMethodManager imm =
                                        (android.view.inputmethod.InputMethodManager)
                                                activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    if (editText.getShowSoftInputOnFocus()) {
                                        editText.setShowSoftInputOnFocus(false);
                                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                    } else {
                                        editText.setShowSoftInputOnFocus(true);
                                        editText.requestFocus();
                                        android.view.inputmethod.InputMethodManager imm2 =
                                                (android.view.inputmethod.InputMethodManager)
                                                        activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                                        if (imm2 != null) {
                                            imm2.showSoftInput(editText, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
                                        }
                                    }
                                }
                                break;
                            }
                        default:
                            tv.getText().insert(start, buttonValue);
                            break;
                    }

                }
                return;
            }
            case 6: {
                ClickContext dispatcher = (ClickContext) target;
                CacheEntryMetadata item = (CacheEntryMetadata) extra;
                dispatcher.callback.dispatch(item);
                return;
            }
            case 7: {
                SongListActivity activity = (SongListActivity) target;
                String buttonValue = (String) extra;

                // Uses the same guarded keyboard toggle as case 2 but has no fallback field: a
                // null activeInput ignores the press.
                EditText tv = activity.activeInput;
                if (tv != null) {
                    int start = tv.getSelectionStart();
                    int end = tv.getSelectionEnd();

                    switch (buttonValue) {
                        case "CLR":
                            ((EditText) tv).setText("");
                            break;
                        case "DEL":
                            android.text.Editable text = tv.getText();
                            if (start != end) text.delete(start, end);
                            else if (start > 0) text.delete(start - 1, start);
                            break;
                        case "SPACE":
                            tv.getText().insert(start, " ");
                            break;
                        case "ABC": {
                                EditText editText = (EditText) tv;
                                android.view.inputmethod.InputMethodManager imm =
                                        (android.view.inputmethod.InputMethodManager)
                                                activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    if (imm.isActive(editText) && imm.isAcceptingText() && editText.getShowSoftInputOnFocus()) {
                                        editText.setShowSoftInputOnFocus(false);
                                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                    } else {
                                        editText.setShowSoftInputOnFocus(true);
                                        editText.requestFocus();
                                        android.view.inputmethod.InputMethodManager imm2 =
                                                (android.view.inputmethod.InputMethodManager)
                                                        activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                                        if (imm2 != null) {
                                            imm2.showSoftInput(editText, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
                                        }
                                    }
                                }
                                break;
                            }
                        default:
                            tv.getText().insert(start, buttonValue);
                            break;
                    }
                }
                return;
            }
            case 8: {
                ClickContext dispatcher = (ClickContext) target;
                CacheEntryMetadata item = (CacheEntryMetadata) extra;
                dispatcher.callback.dispatch(item);
                return;
            }
            case 9: {
                ActivationDialogFragment fragment = (ActivationDialogFragment) target;
                String deviceId = (String) extra;
                int dialogMode = ActivationDialogFragment.DEFAULT_STATE;
                // requireContext throws IllegalStateException when the fragment is not attached,
                // so this only works while the dialog is attached.
                ClipboardManager clipboard = (ClipboardManager) fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // Replaces the clipboard contents with the device ID as plain text labelled
                    // "Device ID"; the toast is shown only when the clipboard service was found.
                    clipboard.setPrimaryClip(ClipData.newPlainText("Device ID", deviceId));
                    Toast.makeText(fragment.requireContext(), "Device ID copied to clipboard!", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 10: {
                ActivationDialogFragment fragment = (ActivationDialogFragment) target;
                EditText input = (EditText) extra;
                int dialogMode = ActivationDialogFragment.DEFAULT_STATE;
                ClipboardManager clipboard = (ClipboardManager) fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Checks that a clip exists and has a description before reading it, then takes
                // only its first item.
                if (clipboard != null && clipboard.hasPrimaryClip()
                        && clipboard.getPrimaryClipDescription() != null) {
                    ClipData.Item clipItem = clipboard.getPrimaryClip().getItemAt(0);
                    // getText is null for clips that hold only a URI or an intent; the field is
                    // then left as it was.
                    if (clipItem != null && clipItem.getText() != null) {
                        // Trims surrounding whitespace and moves the cursor to the end; for
                        // example, a clip "  AB12 \n" fills in "AB12" with the cursor at 4.
                        input.setText(clipItem.getText().toString().trim());
                        input.setSelection(input.getText().length());
                    }
                }
                return;
            }
            // Any caseId not matched above lands here, including negatives and values above 10.
            default: {
                    PlayerControls controls = (PlayerControls) target;
                    String key = (String) extra;

                    // A null listener means the key is dropped without any call.
                    KeypadCallback callback = (KeypadCallback) controls.listener;

                    if (callback != null) {
                        // R and C are control keys, and any other label is tried as an integer:
                        // "7" calls onKeyPress(7), "-3" passes -3, and a non-numeric label does
                        // nothing.
                        switch (key) {
                            case "R":
                                callback.onPlayToggle();
                                break;
                            case "C":
                                callback.onBackspace();
                                break;
                            default:
                                try {
                                    int preset = Integer.parseInt(key);
                                    callback.onKeyPress(preset);
                                } catch (NumberFormatException e) {
                                    // Не наш ключ, игнорируем
                                }
                                break;
                        }
                    }
                    return;
            }
        }
    }
}
