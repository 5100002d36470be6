/*
 * Callbacks a view parent implements to take part in nested scrolling started by a descendant,
 * each carrying a type argument that tells which input kind drives the scroll.
 */
package unnamed;

import android.view.View;

public interface NestedScrollParent {

  boolean onStartNestedScroll(
    View child, View target, int axes, int type);

  void onNestedScrollAccepted(View child, View target, int axes, int type);

  void onStopNestedScroll(View target, int type);

  /**
   * consumed is an output array: the parent writes how much of dx and dy it took before the child
   * scrolls.
   */
  void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type);

  void onNestedScroll(
    View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type);
}
