/*
 * Watches edits in one EditText and acts on a grown or replaced range of Spannable text. When
 * k40.a().b() reports state 1, the changed range goes straight to k40.a().f. For states 0 and 3, a
 * lazily created eq1 is registered with k40.a().g instead. A static helper runs f over the whole
 * editable text of an attached EditText and then puts the selection back. beforeTextChanged and
 * afterTextChanged do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class EmojiTextWatcher implements TextWatcher {
    /**
     * Created on the first edit that needs it, then reused by every later registration from this
     * watcher.
     */
    public eq1 mSpanifier;
    public final EditText mEditText;
    public final boolean mUseDefaultSpans;
    public boolean mEnabled;

    public static void processEditText(
            EditText editText,
            int halfFrameRate) {
        // Does nothing unless halfFrameRate is exactly 1 and the EditText is non-null and attached
        // to a window.
        if (halfFrameRate != 1
                || editText == null
                || !editText.isAttachedToWindow()) {
            return;
        }

        Editable editable = editText.getEditableText();
        // The bounds are read before f runs. A missing bound comes back as -1, and the branches
        // below skip it.
        int start = Selection.getSelectionStart(editable);
        int end = Selection.getSelectionEnd(editable);
        // The range covers the whole text. A null editable is passed through with an end of 0.
        k40.a()
                .f(0, editable == null ? 0 : editable.length(), editable);
        // restore the selection the processing may have moved
        if (start >= 0 && end >= 0) {
            Selection.setSelection(editable, start, end);
        } else if (start >= 0) {
            Selection.setSelection(editable, start);
        } else if (end >= 0) {
            Selection.setSelection(editable, end);
        }
    }

    public EmojiTextWatcher(EditText editText) {
        mEditText = editText;
        mUseDefaultSpans = false;
        mEnabled = true;
    }

    @Override
    public final void beforeTextChanged(
            CharSequence charSequence,
            int start,
            int before,
            int count) {
    }

    @Override
    public final void onTextChanged(
            CharSequence sequence,
            int start,
            int before,
            int count) {
        // Only edits where before <= count qualify, so pure deletions are ignored. Edits made in
        // the layout editor, while disabled, or on plain non-Spannable text are also ignored.
        if (!mEditText.isInEditMode()
                && mEnabled
                && (mUseDefaultSpans || k40.j != null)
                && before <= count
                && sequence instanceof Spannable) {
            int loadState = k40.a().b();
            // State 1 handles the range start to start+count at once and returns. Any state other
            // than 0, 1 or 3 returns with no action.
            if (loadState != 0) {
                if (loadState == 1) {
                    final Spannable spannable = (Spannable) sequence;
                    k40.a().f(start,
                            start + count, spannable);
                    return;
                }
                if (loadState != 3) {
                    return;
                }
            }
            // register a callback so the text is processed later
            k40 emojiCompat = k40.a();
            // Only states 0 and 3 reach this point. One eq1 per watcher is reused rather than a
            // new one built on each change.
            if (mSpanifier == null) {
                mSpanifier = new eq1(mEditText);
            }
            emojiCompat.g(mSpanifier);
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
