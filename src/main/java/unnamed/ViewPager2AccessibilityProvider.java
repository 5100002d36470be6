/*
 * Exposes a ViewPager2's paging to accessibility services. The node is described as a collection
 * with scroll actions, and page-left/right/up/down actions move one step through forwardAction and
 * backwardAction. attachToRecyclerView creates the dataObserver, and registerAdapter adds whatever
 * that field holds to the adapter's observable, so attach must come first. updateActions rebuilds
 * the page actions from orientation, layout direction, item count and pager.O, and offers none
 * unless pager.f0 is true.
 */
package unnamed;

import android.os.Bundle;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.WeakHashMap;

public final class ViewPager2AccessibilityProvider extends SampleReader {
    public final ViewPager2 pager;
    public final PageAction forwardAction = new PageAction(this, 0);
    public final PageAction backwardAction = new PageAction(this, 1);
    /**
     * Stays null until attachToRecyclerView runs.
     */
    public PagerDataObserver dataObserver;

    public ViewPager2AccessibilityProvider(ViewPager2 viewPager) {
        super(viewPager);
        this.pager = viewPager;
    }

    /**
     * Actions are refreshed for the new adapter before its changes are observed.
     */
    public final void registerAdapter(ItemAdapterBase adapter) {
        updateActions();
        if (adapter != null) {
            adapter.observable.registerObserver(this.dataObserver);
        }
    }

    public final void unregisterAdapter(ItemAdapterBase adapter) {
        if (adapter != null) {
            adapter.observable.unregisterObserver(this.dataObserver);
        }
    }

    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo nodeInfo) {
        int rows;
        int columns;
        // Orientation 1 reports the items as rows, and any other orientation reports them as
        // columns; with no adapter the collection is 0 by 0.
        if (this.pager.getAdapter() != null) {
            if (this.pager.getOrientation() == 1) {
                rows = this.pager.getAdapter().getItemCount();
                columns = 0;
            } else {
                columns = this.pager.getAdapter().getItemCount();
                rows = 0;
            }
        } else {
            rows = 0;
            columns = 0;
        }
        nodeInfo.setCollectionInfo(AccessibilityNodeInfo.CollectionInfo.obtain(rows, columns, false, AccessibilityNodeInfo.CollectionInfo.SELECTION_MODE_NONE));
        ItemAdapterBase adapter = this.pager.getAdapter();
        if (adapter != null) {
            int itemCount = adapter.getItemCount();
            if (itemCount != 0 && this.pager.f0) {
                // Backward is offered only when pager.O is above 0 and forward only below the last
                // index; with 5 items and O at 4, only 8192 is added.
                if (this.pager.O > 0) {
                    nodeInfo.addAction(8192);
                }
                if (this.pager.O < itemCount - 1) {
                    nodeInfo.addAction(4096);
                }
                nodeInfo.setScrollable(true);
            }
        }
    }

    // 8192 scrolls backward, 4096 scrolls forward.
    public final void performAction(int action, Bundle args) {
        // Any other action code throws IllegalStateException.
        if (action != 8192 && action != 4096) {
            throw new IllegalStateException();
        }
        // The target is one step either side of getCurrentItem, and it reaches pager.b only while
        // pager.f0 is true.
        int target = action == 8192 ? this.pager.getCurrentItem() - 1 : this.pager.getCurrentItem() + 1;
        if (this.pager.f0) {
            this.pager.b(target, true);
        }
    }

    public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        // Events carry the older ViewPager class name rather than ViewPager2's, with the pager as
        // their source.
        event.setClassName("androidx.viewpager.widget.ViewPager");
        event.setSource(this.pager);
    }

    public final void updateActions() {
        ViewPager2 viewPager = this.pager;
        int actionLeftId = android.R.id.accessibilityActionPageLeft;
        int actionRightId = android.R.id.accessibilityActionPageRight;
        int actionUpId = android.R.id.accessibilityActionPageUp;
        int actionDownId = android.R.id.accessibilityActionPageDown;
        // All four page actions are removed first, each followed by a notification, so none linger
        // when the adapter is missing, empty or pager.f0 is false.
        ViewCompatTags.removeActionWithId(viewPager, actionLeftId);
        ViewCompatTags.notifyAccessibilityStateChanged(viewPager, 0);
        ViewCompatTags.removeActionWithId(viewPager, actionRightId);
        ViewCompatTags.notifyAccessibilityStateChanged(viewPager, 0);
        ViewCompatTags.removeActionWithId(viewPager, actionUpId);
        ViewCompatTags.notifyAccessibilityStateChanged(viewPager, 0);
        ViewCompatTags.removeActionWithId(viewPager, actionDownId);
        ViewCompatTags.notifyAccessibilityStateChanged(viewPager, 0);
        if (this.pager.getAdapter() == null) {
            return;
        }
        int itemCount = this.pager.getAdapter().getItemCount();
        if (itemCount != 0 && this.pager.f0) {
            int nextActionId = android.R.id.accessibilityActionPageRight;
            int prevActionId = android.R.id.accessibilityActionPageLeft;
            if (this.pager.getOrientation() != 0) {
                nextActionId = android.R.id.accessibilityActionPageDown;
                prevActionId = android.R.id.accessibilityActionPageUp;
            } else if (this.pager.R.A() == 1) {
                // Right-to-left layout: the next page lies to the left.
                nextActionId = android.R.id.accessibilityActionPageLeft;
                prevActionId = android.R.id.accessibilityActionPageRight;
            }
            // With 3 items and pager.O at 0, only the next-page action is registered.
            if (this.pager.O < itemCount - 1) {
                ViewCompatTags.replaceAccessibilityAction(this.pager, new AccessibilityActionEntry(nextActionId, (String) null), this.forwardAction);
            }
            if (this.pager.O > 0) {
                ViewCompatTags.replaceAccessibilityAction(this.pager, new AccessibilityActionEntry(prevActionId, (String) null), this.backwardAction);
            }
        }
    }

    public final void attachToRecyclerView(RecyclerView rv) {
        WeakHashMap weakHashMap = ViewCompatTags.viewMap;
        // The inner RecyclerView gets value 2, the platform's "no", and the pager is raised from 0
        // (auto) to 1 (yes), so services see the pager rather than its list.
        ViewAccessibilityCompat.setImportantForAccessibility(rv, 2);
        this.dataObserver = new PagerDataObserver(1, this);
        if (ViewAccessibilityCompat.getImportantForAccessibility(this.pager) == 0) {
            ViewAccessibilityCompat.setImportantForAccessibility(this.pager, 1);
        }
    }
}
