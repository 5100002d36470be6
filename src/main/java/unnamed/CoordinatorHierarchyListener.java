/*
 * Passes child add and remove events from a CoordinatorLayout on to the second hierarchy listener
 * held in the layout's e0 field, but only when one is set.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class CoordinatorHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
	public final CoordinatorLayout layout;

	public CoordinatorHierarchyListener(CoordinatorLayout coordinatorLayout) {
		this.layout = coordinatorLayout;
	}

	@Override
	public final void onChildViewAdded(View view, View view2) {
		ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = this.layout.e0;
		if (onHierarchyChangeListener != null) {
			onHierarchyChangeListener.onChildViewAdded(view, view2);
		}
	}

	@Override
	public final void onChildViewRemoved(View view, View view2) {
		CoordinatorLayout coordinatorLayout = this.layout;
		// On removal the layout's own q(2) runs first, so it takes effect before the relayed
		// listener hears of the removed child. Additions skip this step.
		coordinatorLayout.q(2);
		ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = coordinatorLayout.e0;
		if (onHierarchyChangeListener != null) {
			onHierarchyChangeListener.onChildViewRemoved(view, view2);
		}
	}
}
