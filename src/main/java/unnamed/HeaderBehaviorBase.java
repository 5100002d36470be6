/*
 * Lets the user drag a header view, handled as an AppBarLayout, by touch and fling it on release.
 * g runs first: on a down event it decides whether a drag may start, stopping any fling still in
 * progress, and during a drag it claims moves that pass the touch slop. r then moves the header by
 * each finger delta through the subclass's offset setter and, on release, starts an OverScroller
 * fling between minus the total scroll range and 0. Both methods share the drag flag, active
 * pointer, last y, velocity tracker and scroller across events. The casts to
 * AppBarLayout.BaseBehavior and AppBarLayout require this behavior and its view to be those types.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.Reference;

public abstract class HeaderBehaviorBase extends zx1 {
    /**
     * Pending fling step posted to the header view; it is removed before a new fling starts, so
     * only one runs at a time.
     */
    public ug flingRunnable;
    /**
     * Created on the first up event and reused after that; a running animation is aborted when a
     * new drag begins.
     */
    public OverScroller scroller;
    public boolean isDragging;
    /**
     * Pointer id of the finger driving the drag, or -1 when none is tracked.
     */
    public int activePointerId;
    /**
     * Y of the last handled event, truncated to int; each move computes its delta from it.
     */
    public int lastTouchY;
    public int touchSlop;
    public VelocityTracker velocityTracker;

    public HeaderBehaviorBase() {
    }

    public HeaderBehaviorBase(int i) {
        super(i);
    }

    public abstract int setHeaderTopBottomOffset(CoordinatorLayout coordinatorLayout, View view, int i, int i2, int i3);

    /**
     * Uses the full int range as bounds, unlike the touch path in r, which limits moves to the
     * down nested scroll range.
     */
    public final void scrollToOffset(CoordinatorLayout coordinatorLayout, View view, int i) {
        setHeaderTopBottomOffset(coordinatorLayout, view, i, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public abstract int getTopBottomOffset();

    @Override
    public final boolean g(CoordinatorLayout coordinatorLayout, View view, MotionEvent motionEvent) {
        // The slop is read from ViewConfiguration only while the stored value is negative, and is
        // reused after that.
        if (this.touchSlop < 0) {
            this.touchSlop = ViewConfiguration.get(coordinatorLayout.getContext()).getScaledTouchSlop();
        }
        // Action 2 is ACTION_MOVE: during a drag, a move larger than the touch slop is claimed and
        // becomes the new reference. With slop 8 and lastTouchY 100, y 110 moves 10 and returns
        // true, while y 105 falls through.
        if (motionEvent.getActionMasked() == 2 && this.isDragging) {
            int i = this.activePointerId;
            if (i == -1) {
                return false;
            }
            int iFindPointerIndex = motionEvent.findPointerIndex(i);
            if (iFindPointerIndex == -1) {
                return false;
            }
            int y = (int) motionEvent.getY(iFindPointerIndex);
            if (Math.abs(y - this.lastTouchY) > this.touchSlop) {
                this.lastTouchY = y;
                return true;
            }
        }
        // Action 0 is ACTION_DOWN; it clears the pointer and decides whether a new drag starts.
        if (motionEvent.getActionMasked() == 0) {
            this.activePointerId = -1;
            int x = (int) motionEvent.getX();
            int y2 = (int) motionEvent.getY();
            Reference scrollingChildRef = ((AppBarLayout.BaseBehavior) this).n;
            // Dragging is only allowed while the last scrolling child is shown and at its top
            boolean canDrag;
            if (scrollingChildRef != null) {
                View scrollingChild = (View) scrollingChildRef.get();
                canDrag = scrollingChild != null && scrollingChild.isShown() && !scrollingChild.canScrollVertically(-1);
            } else {
                canDrag = true;
            }
            // A drag also needs the CoordinatorLayout check on the down point to pass; otherwise
            // isDragging is reset to false.
            boolean zIsShown = canDrag && coordinatorLayout.p(view, x, y2);
            this.isDragging = zIsShown;
            if (zIsShown) {
                this.lastTouchY = y2;
                this.activePointerId = motionEvent.getPointerId(0);
                if (this.velocityTracker == null) {
                    this.velocityTracker = VelocityTracker.obtain();
                }
                OverScroller overScroller = this.scroller;
                // A fling still running is stopped so the finger catches the header, and the down
                // is intercepted at once.
                if (overScroller != null && !overScroller.isFinished()) {
                    this.scroller.abortAnimation();
                    return true;
                }
            }
        }
        // Events that reach here go to the tracker for velocity; the result is false either way.
        VelocityTracker velocityTracker = this.velocityTracker;
        if (velocityTracker != null) {
            velocityTracker.addMovement(motionEvent);
            return false;
        }
        return false;
    }

    @Override
    public final boolean r(CoordinatorLayout coordinatorLayout, View view, MotionEvent motionEvent) {
        boolean flung = false;
        // Actions handled: 1 is ACTION_UP, 3 ACTION_CANCEL, 2 ACTION_MOVE and 6 ACTION_POINTER_UP.
        switch (motionEvent.getActionMasked()) {
            case 1:
                VelocityTracker velocityTracker = this.velocityTracker;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(motionEvent);
                    // Units of 1000 give pixels per second, which the fling takes as its y
                    // velocity.
                    this.velocityTracker.computeCurrentVelocity(1000);
                    float yVelocity2 = this.velocityTracker.getYVelocity(this.activePointerId);
                    AppBarLayout appBarLayout = (AppBarLayout) view;
                    // Fling limits run from minus the total scroll range up to 0; with a range of
                    // 300 the y stays within -300 to 0.
                    int i = -appBarLayout.getTotalScrollRange();
                    ug runnable = this.flingRunnable;
                    if (runnable != null) {
                        view.removeCallbacks(runnable);
                        this.flingRunnable = null;
                    }
                    if (this.scroller == null) {
                        this.scroller = new OverScroller(view.getContext());
                    }
                    this.scroller.fling(0, s(), 0, Math.round(yVelocity2), 0, 0, i, 0);
                    // While the scroller still has steps, a runnable is posted to continue them;
                    // otherwise the BaseBehavior calls below run straight away.
                    if (this.scroller.computeScrollOffset()) {
                        ug flingRunnable2 = new ug(this, coordinatorLayout, view, 3);
                        this.flingRunnable = flingRunnable2;
                        pw1.m(view, flingRunnable2);
                    } else {
                        ((AppBarLayout.BaseBehavior) this).C(coordinatorLayout, appBarLayout);
                        if (appBarLayout.W) {
                            appBarLayout.f(appBarLayout.g(AppBarLayout.BaseBehavior.z(coordinatorLayout)));
                        }
                    }
                    // Marks the up as handled even when no movement remains.
                    flung = true;
                }
                // Falls through: ACTION_UP ends the drag like ACTION_CANCEL
            case 3:
                // Ends the drag and frees the tracker, so the recording step after the switch adds
                // nothing for up or cancel.
                this.isDragging = false;
                this.activePointerId = -1;
                VelocityTracker velocityTracker2 = this.velocityTracker;
                if (velocityTracker2 != null) {
                    velocityTracker2.recycle();
                    this.velocityTracker = null;
                }
                break;
            case 2:
                int iFindPointerIndex = motionEvent.findPointerIndex(this.activePointerId);
                if (iFindPointerIndex == -1) {
                    return false;
                }
                int y = (int) motionEvent.getY(iFindPointerIndex);
                // The delta is positive when the finger moves up. With lastTouchY 200 and y 180
                // the delta is 20, so an offset of 0 becomes -20, with minus the down nested
                // scroll range and 0 passed as bounds.
                int i2 = this.lastTouchY - y;
                this.lastTouchY = y;
                int minOffset = -((AppBarLayout) view).getDownNestedScrollRange();
                setHeaderTopBottomOffset(coordinatorLayout, view, getTopBottomOffset() - i2, minOffset, 0);
                break;
            case 6:
                // The other pointer takes over: lifting index 0 hands the drag to index 1, and
                // lifting any other index hands it to index 0.
                int actionIndex = motionEvent.getActionIndex();
                int pointerIndex;
                if (actionIndex == 0) {
                    pointerIndex = 1;
                } else {
                    pointerIndex = 0;
                }
                this.activePointerId = motionEvent.getPointerId(pointerIndex);
                // Adding 0.5 before the int cast rounds a non-negative y to the nearest pixel.
                this.lastTouchY = (int) (motionEvent.getY(pointerIndex) + 0.5f);
                break;
        }
        if (this.velocityTracker != null) {
            this.velocityTracker.addMovement(motionEvent);
        }
        // Consumes the event while a drag is active or when this up started a fling.
        return this.isDragging || flung;
    }
}
