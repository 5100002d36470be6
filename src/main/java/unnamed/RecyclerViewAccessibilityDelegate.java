/*
 * An accessibility delegate tied to one RecyclerView. It runs the base handling first and then
 * passes the event, node info or action to the view's layout manager. The layout manager is
 * consulted only when the RecyclerView's M() check returns false and a layout manager is set.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewAccessibilityDelegate extends BaseAccessibilityDelegate {
    public final RecyclerView recyclerView;
    public AccessibilityHelper accessibilityHelper;

    public RecyclerViewAccessibilityDelegate(RecyclerView recyclerView) {
        AccessibilityHelper accessibilityHelper = this.accessibilityHelper;
        this.recyclerView = recyclerView;
        if (accessibilityHelper != null) {
            this.accessibilityHelper = accessibilityHelper;
        } else {
            this.accessibilityHelper = new AccessibilityHelper(this);
        }
    }

    @Override // unnamed.BaseAccessibilityDelegate
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(view, accessibilityEvent);
        // The source view must itself be a RecyclerView, but the M() check is made on the stored
        // one.
        if ((view instanceof RecyclerView) && !this.recyclerView.M()) {
            RecyclerView recyclerView = (RecyclerView) view;
            if (recyclerView.getLayoutManager() != null) {
                recyclerView.getLayoutManager().onInitializeAccessibilityEvent(accessibilityEvent);
            }
        }
    }

    @Override // unnamed.BaseAccessibilityDelegate
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
        // The platform's node info is filled first, so the layout manager's additions land on top
        // of it.
        this.originalDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat.node);
        RecyclerView recyclerView = this.recyclerView;
        if (!recyclerView.M() && recyclerView.getLayoutManager() != null) {
            LayoutManagerHelper layoutManager = recyclerView.getLayoutManager();
            RecyclerView recyclerView2 = layoutManager.recyclerView;
            layoutManager.onInitializeAccessibilityNodeInfo(recyclerView2.N, recyclerView2.Q0, accessibilityNodeInfoCompat);
        }
    }

    @Override // unnamed.BaseAccessibilityDelegate
    public final boolean performAccessibilityAction(View view, int i, Bundle bundle) {
        // An action the base delegate handles never reaches the layout manager.
        if (super.performAccessibilityAction(view, i, bundle)) {
            return true;
        }
        RecyclerView recyclerView = this.recyclerView;
        // With the M() check true or no layout manager, the action is reported as unhandled.
        if (recyclerView.M() || recyclerView.getLayoutManager() == null) {
            return false;
        }
        LayoutManagerHelper layoutManager = recyclerView.getLayoutManager();
        RecyclerView recyclerView2 = layoutManager.recyclerView;
        return layoutManager.performAccessibilityAction(recyclerView2.N, recyclerView2.Q0, i, bundle);
    }
}
