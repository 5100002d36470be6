/*
 * Runs one of two touch steps on a TouchableView, chosen by kind. Kind 0 asks the source view's
 * parent to stop intercepting touches, and any other kind starts forwarding.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public final class ViewTouchTask implements Runnable {
    public final TouchableView view;
    public final int kind;

    public ViewTouchTask(TouchableView view, int arg) {
        this.kind = arg;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ViewParent parent = this.view.sourceView.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                    return;
                }
                return;
            }
            default: {
				TouchableView touchable = this.view;
				touchable.clearCallbacks();
				View view = touchable.sourceView;
				// Forwarding starts only for an enabled view that isn't long-clickable and whose
				// onForwardingStarted returns true. The view then gets a cancel event so it drops
				// its own gesture, and forwarding is set.
				if (view.isEnabled() && !view.isLongClickable() && touchable.onForwardingStarted()) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    long now = SystemClock.uptimeMillis();
                    // Action 3 cancels the gesture on the source view
                    MotionEvent event = MotionEvent.obtain(now, now, 3, 0.0f, 0.0f, 0);
                    view.onTouchEvent(event);
                    event.recycle();
                    touchable.forwarding = true;
                }
            }
        }
    }
}
