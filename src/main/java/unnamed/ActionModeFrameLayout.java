/*
 * Gives its host first claim on key events and treats a touch-down more than 5 pixels outside this
 * frame's bounds as a call to the host, consuming that touch instead of passing it to children.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.ContentFrameLayout;

public final class ActionModeFrameLayout extends ContentFrameLayout {
    public final n6 host;

    public ActionModeFrameLayout(n6 host, ps context) {
        super(context, null);
        this.host = host;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return host.r(keyEvent) || super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == 0) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Coordinates are relative to this view, so with width 200 a down at x=206 triggers
            // the host call while x=204 does not.
            if (x < -5 || y < -5 || x > getWidth() + 5 || y > getHeight() + 5) {
                n6 host = this.host;
                host.p(host.y(0), true);
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final void setBackgroundResource(int resId) {
        setBackgroundDrawable(t9.u(getContext(), resId));
    }
}
