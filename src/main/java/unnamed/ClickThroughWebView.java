package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The WebView still handles touches and clicks but reports them as unhandled, so parent views also
 * receive them.
 */
public final class ClickThroughWebView extends WebView {
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return false;
    }

    @Override
    public final boolean performClick() {
        super.performClick();
        return false;
    }

    public ClickThroughWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
