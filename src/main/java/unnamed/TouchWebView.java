/*
 * WebView that still runs its normal click and touch handling, but returns false from both, so
 * each event is reported as unconsumed.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public final class TouchWebView extends WebView {

    public TouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public final boolean performClick() { super.performClick(); return false; }
    @Override public final boolean onTouchEvent(MotionEvent event) { super.onTouchEvent(event); return false; }
}
