/*
 * A RecyclerView owned by a ViewPager2. It only handles touch while the pager's f0 flag is true,
 * and it fills its accessibility events from the pager's O value before passing them to the
 * pager's h0.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public final class PagerRecyclerView extends RecyclerView {
    public final ViewPager2 viewPager;

    public PagerRecyclerView(ViewPager2 viewPager2, Context context) {
        super(context, null);
        this.viewPager = viewPager2;
    }

    @Override
    public final CharSequence getAccessibilityClassName() {
        this.viewPager.h0.getClass();
        return super.getAccessibilityClassName();
    }

    @Override
    public final void onInitializeAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(accessibilityEvent);
        ViewPager2 viewPager2 = this.viewPager;
        // From and to index are both O, so the event names a single position.
        accessibilityEvent.setFromIndex(viewPager2.O);
        accessibilityEvent.setToIndex(viewPager2.O);
        // The base class has already filled in the event before it is handed to h0.h.
        viewPager2.h0.h(accessibilityEvent);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // The && short-circuits: with f0 false, super is never called, so the RecyclerView starts
        // no drag or scroll from this event.
        return this.viewPager.f0 && super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Same gate as for interception: with f0 false the event is reported as not handled.
        return this.viewPager.f0 && super.onTouchEvent(motionEvent);
    }
}
