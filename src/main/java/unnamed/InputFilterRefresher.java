/*
 * Re-runs emoji replacement on a TextView's whole text when the filter task reports ready, but
 * only while the given filter is still installed on the view and the view is attached to a window.
 * The view and filter are held weakly, so if either has been collected, onReady does nothing. If
 * replacement returns a different CharSequence, that text is set on the view and its selection
 * bounds are applied again to it.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class InputFilterRefresher extends TextFilterTask {
    /**
     * Weak references keep this pending task from holding the view or filter alive.
     */
    public final WeakReference viewRef;
    public final WeakReference filterRef;

    public InputFilterRefresher(TextView textView, TextFilter textFilter) {
        this.viewRef = new WeakReference(textView);
        this.filterRef = new WeakReference(textFilter);
    }

    @Override
    public final void onReady() {
        TextView textView = (TextView)this.viewRef.get();
        InputFilter filter = (InputFilter)this.filterRef.get();

        if (filter != null) {
            if (textView != null) {
                InputFilter[] filters = textView.getFilters();

                if (filters != null) {
                    int i;
                    // Identity scan of the view's filters; if the filter is not found, the method
                    // returns without touching the text.
                    for (i = 0; true; ++i) {
                        if (i >= filters.length) {
                            return;
                        }

                        if (filters[i] == filter) {
                            if(!textView.isAttachedToWindow()) {
                                return;
                            }

                            CharSequence text = textView.getText();
                            EmojiReplacer replacer = EmojiReplacer.get();
                            int end;

                            if (text == null) {
                                end = 0;
                            } else {
                                // getClass throws NullPointerException if get() returned null,
                                // before the length is used.
                                replacer.getClass();
                                end = text.length();
                            }

                            CharSequence processed = replacer.process(0, end, text);

                            // Identity comparison: the same instance back means nothing was
                            // replaced, so setText and selection work are skipped.
                            if (text != processed) {
                                // Bounds are read from the processed text before setText;
                                // Selection returns -1 when there is no selection span.
                                int selectionStart = Selection.getSelectionStart(processed);
                                int selectionEnd = Selection.getSelectionEnd(processed);

                                textView.setText(processed);

                                if (processed instanceof Spannable) {
                                    Spannable spannable = (Spannable) processed;

                                    // With both bounds present the range is applied; with only
                                    // one, a caret is placed at that position.
                                    if (selectionStart >= 0) { 
                                        if (selectionEnd >= 0) {
                                            Selection.setSelection(spannable, selectionStart, selectionEnd);
                                        } else {
                                            Selection.setSelection(spannable, selectionStart);
                                        }
                                    } else if (selectionEnd >= 0) {
                                        Selection.setSelection(spannable, selectionEnd);
                                    }
                                }
                            }
            
                            break;
                        }
                    }
                }
            }
        }
    }
}
