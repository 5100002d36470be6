/*
 * Drives dragging of a sheet held by a BottomSheetBehavior. tryCaptureView decides whether a
 * touched view may be dragged, and the clamp methods keep it fixed sideways and within vertical
 * bounds. Position changes are passed on through sheet.u. onViewReleased picks a resting state
 * from the fling velocity and the view's top and hands it to sheet.F. Every decision reads the
 * sheet's fields live, so the callback keeps no state of its own.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.Reference;

public final class BottomSheetDragCallback
        extends ViewDragCallback
{

    /**
     * Local copies of the state codes. onViewReleased chooses among the last four, and
     * STATE_DRAGGING is compared with the reported drag state and with sheet.L.
     */
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_EXPANDED = 3;
    private static final int STATE_COLLAPSED = 4;
    private static final int STATE_HIDDEN = 5;
    private static final int STATE_HALF_EXPANDED = 6;

    public final BottomSheetBehavior sheet;

    public BottomSheetDragCallback(
            BottomSheetBehavior sheet)
    {
        this.sheet = sheet;
    }

    @Override
    public final void onDragStateChanged(
            int state)
    {
        // Only a change to dragging is forwarded, and only while sheet.K is true; other states are
        // ignored here.
        if (state == STATE_DRAGGING && sheet.K)
            sheet.D(STATE_DRAGGING);
    }

    @Override
    public final void onViewPositionChanged(
            View capturedChild,
            int leftDelta,
            int topDelta)
    {
        sheet.u(topDelta);
    }

    @Override
    public final void onViewReleased(
            View releasedChild,
            float xVelocity,
            float yVelocity)
    {
        // Get target state
        int targetState;
        // Screen y grows downward, so a negative yVelocity is an upward fling. With sheet.b set it
        // always expands; otherwise the top is compared with sheet.E.
        if (yVelocity < 0)
        {
            if (sheet.b)
            {
                targetState = STATE_EXPANDED;
            }
            else
            {
                int currentTop = releasedChild.getTop();
                System.currentTimeMillis();
                if (currentTop <= sheet.E)
                    targetState = STATE_EXPANDED;
                else
                    // Go to the top of half expanded
                    targetState = STATE_HALF_EXPANDED;
            }
        }
        else
        {
            // Hiding is considered only when sheet.I is true and sheet.E(view, velocity) agrees.
            // Otherwise a downward or still release settles among expanded, half-expanded and
            // collapsed.
            if (sheet.I && sheet.E(releasedChild, yVelocity))
            {
                // A mostly vertical fling faster than sheet.d hides at once. Slower releases are
                // judged against the midpoint of sheet.y() and sheet.T: with 100 and 1900 the
                // midpoint is 1000, so a top of 800 stays open and a top of 1200 hides.
                if ((Math.abs(xVelocity) < Math.abs(yVelocity)) && (yVelocity > sheet.d))
                {
                    // Superfast swipe, skip straight to HIDDEN
                    targetState = STATE_HIDDEN;
                }
                else if (releasedChild.getTop() <= (sheet.y() + sheet.T) / 2)
                {
                    // Roughly halfway: go to EXPANDED or just HALF_EXPANDED
                    if (
                            sheet.b
                                    || Math.abs(
                                    releasedChild.getTop() - sheet.y())
                                    < Math.abs(releasedChild.getTop() - sheet.E))
                    {
                        // Reached when sheet.b is set or the top lies nearer sheet.y() than
                        // sheet.E.
                        targetState = STATE_EXPANDED;
                    }
                    else
                    {
                        targetState = STATE_HALF_EXPANDED;
                    }
                }
                else
                {
                    targetState = STATE_HIDDEN;
                }
            }
            else
            {
                // A release with no vertical speed, or a mainly sideways one, is settled by
                // position alone.
                if (
                        yVelocity == 0
                                || Math.abs(xVelocity) > Math.abs(yVelocity))
                {
                    int currentTop = releasedChild.getTop();
                    if (sheet.b)
                    {
                        // Example: a top of 500, with sheet.D at 200 and sheet.G at 1000, is 300
                        // from one and 500 from the other, so the sheet expands.
                        if (Math.abs(currentTop - sheet.D)
                                < Math.abs(currentTop - sheet.G))
                            targetState = STATE_EXPANDED;
                        else
                            targetState = STATE_COLLAPSED;
                    }
                    else
                    {
                        if (currentTop < sheet.E)
                        {
                            if (currentTop < Math.abs(
                                    currentTop - sheet.G))
                                targetState = STATE_EXPANDED;
                            else
                                targetState = STATE_HALF_EXPANDED;
                        }
                        else
                        {
                            if (Math.abs(currentTop - sheet.E)
                                    < Math.abs(currentTop - sheet.G))
                                targetState = STATE_HALF_EXPANDED;
                            else
                                targetState = STATE_COLLAPSED;
                        }
                    }
                }
                else
                {
                    // A mainly downward release never expands. With sheet.b it collapses;
                    // otherwise a top of 700, with sheet.E at 600 and sheet.G at 1000, gives
                    // half-expanded.
                    if (sheet.b)
                    {
                        targetState = STATE_COLLAPSED;
                    }
                    else
                    {
                        // Settle to the nearest height.
                        int currentTop = releasedChild.getTop();
                        if (Math.abs(currentTop - sheet.E)
                                < Math.abs(currentTop - sheet.G))
                        {
                            targetState = STATE_HALF_EXPANDED;
                        }
                        else
                        {
                            targetState = STATE_COLLAPSED;
                        }
                    }
                }
            }
        }
        // Every release passes true as the third argument; sheet.F applies the chosen state.
        sheet.F(
                releasedChild,
                targetState,
                true);
    }

    @Override
    public final boolean tryCaptureView(
            View child,
            int pointerId)
    {
        // No new capture while sheet.L is already STATE_DRAGGING or while sheet.a0 is set.
        if (sheet.L == STATE_DRAGGING) return false;

        if (sheet.a0) return false;

        // When expanded and the same pointer sheet.Y is down, a nested view in sheet.V that can
        // still scroll toward its top keeps the gesture, so the content scrolls instead of the
        // sheet moving.
        if (
                sheet.L == STATE_EXPANDED
                        && sheet.Y == pointerId)
        {
            Reference<View> scrollingChildReference =
                    sheet.V;
            View scrollingChild = scrollingChildReference != null ? scrollingChildReference.get() : null;
            if (scrollingChild != null && scrollingChild.canScrollVertically(-1))
            {
                // Let the content scroll up
                return false;
            }
        }
        System.currentTimeMillis();
        // Capture succeeds only for the exact view held in sheet.U; a null or cleared reference
        // refuses every view.
        Reference<View> viewRef = sheet.U;
        return viewRef != null && viewRef.get() == child;
    }

    @Override
    public final int clampHorizontal(
            View child,
            int left)
    {
        // Returning the current left blocks all sideways movement.
        return child.getLeft();
    }

    @Override
    public final int clampVertical(
            View child,
            int top)
    {
        // The proposed top goes to ViewDragCallback.clamp with sheet.y() and getSettledTop() as
        // its bounds.
        return ViewDragCallback.clamp(top, sheet.y(), getSettledTop());
    }

    @Override
    public final int getSettledTop()
    {
        // Uses sheet.T while sheet.I is set, which is the same flag that enables the HIDDEN branch
        // in onViewReleased, and sheet.G otherwise.
        if (sheet.I)
        {
            return sheet.T;
        }
        else
        {
            return sheet.G;
        }
    }
}
