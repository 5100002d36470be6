/*
 * Passes touches that land outside a dialog's content area on to the dialog. Touches inside the
 * content bounds, offset by the insets given at construction, return false and stay unhandled.
 * Other touches are copied, recast and sent to Dialog.onTouchEvent, whose result is returned.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class OutsideTouchDismisser implements View.OnTouchListener {
    public final int topInset;
    public final int leftInset;
    public final Dialog dialog;
    public final int touchSlop;

    public OutsideTouchDismisser(Dialog dialog, Rect rect) {
        this.dialog = dialog;
        this.leftInset = rect.left;
        this.topInset = rect.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        View findViewById = view.findViewById(android.R.id.content);
        // For example, content left 0, inset 16 and width 300 give a horizontal span of 16 to 316.
        int left = findViewById.getLeft() + this.leftInset;
        int right = findViewById.getWidth() + left;
        int top = findViewById.getTop() + this.topInset;
        int bottom = findViewById.getHeight() + top;
        RectF rectF = new RectF(left, top, right, bottom);
        if (rectF.contains(motionEvent.getX(), motionEvent.getY())) {
            return false;
        }
        MotionEvent obtain = MotionEvent.obtain(motionEvent);
        if (motionEvent.getAction() == 1) {
            obtain.setAction(4);
        }
        // Below API 28 the copy becomes ACTION_DOWN, placed one pixel beyond the touch slop above
        // and left of the origin. This overrides the ACTION_UP to ACTION_OUTSIDE change made just
        // above.
        if (Build.VERSION.SDK_INT < 28) {
            obtain.setAction(0);
            int i = this.touchSlop;
            obtain.setLocation(-i - 1, -i - 1);
        }
        view.performClick();
        return this.dialog.onTouchEvent(obtain);
    }
}
