/*
 * Answers layout measurements along one axis of a layout manager. Orientation 0 selects the
 * horizontal axis (width, left and right), and any other value selects the vertical one (height,
 * top and bottom). Each method switches on the orientation fixed at construction. It reads sizes
 * and padding from layoutManager, or a child's decoration insets and margins from its
 * ViewGroupLayoutParams. getChildStart and getChildEnd instead use the child's transformed
 * bounding box, which is written into the shared tmpRect.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

public final class OrientationHelperImpl extends BaseOrientationHelper {
  public final int orientation;

  public OrientationHelperImpl(final LayoutManagerHelper layoutManagerHelper, final int orientation) {
    super(layoutManagerHelper);
    this.orientation = orientation;
  }

  @Override
  public int getEndAfterPadding() {
    // End edge of the content area, e.g. width 1080 with right padding 24 gives 1056.
    switch (orientation) {
      case 0:
        return layoutManager.width - layoutManager.getPaddingRight();
      default:
        return layoutManager.height - layoutManager.getPaddingBottom();
    }
  }

  @Override
  public int getTotalSpace() {
    // Equals getEndAfterPadding minus getStartAfterPadding, e.g. width 1080 with left padding 16
    // and right padding 24 gives 1040.
    switch (orientation) {
      case 0:
        return layoutManager.width - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight();
      default:
        return layoutManager.height - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom();
    }
  }

  @Override
  public void offsetChildren(final int amount) {
    // Moves the children along this helper's axis only; the other axis is untouched.
    switch (orientation) {
      case 0:
        layoutManager.offsetChildrenHorizontal(amount);
        break;
      default:
        layoutManager.offsetChildrenVertical(amount);
        break;
    }
  }

  @Override
  public int getStartAfterPadding() {
    switch (orientation) {
      case 0:
        return layoutManager.getPaddingLeft();
      default:
        return layoutManager.getPaddingTop();
    }
  }

  @Override
  public int getDecoratedMeasurement(final View view) {
    // Full space a child takes along the axis: its measured size plus the decoration insets and
    // margins on both sides, e.g. width 200 with insets 4+4 and margins 8+8 gives 224.
    switch (orientation) {
      case 0: {
        final ViewGroupLayoutParams params = (ViewGroupLayoutParams) view.getLayoutParams();
        final Rect insets = params.decorInsets;
        return view.getMeasuredWidth() + insets.left + insets.right + params.leftMargin + params.rightMargin;
      }
      default: {
        final ViewGroupLayoutParams params = (ViewGroupLayoutParams) view.getLayoutParams();
        final Rect insets = params.decorInsets;
        return view.getMeasuredHeight() + insets.top + insets.bottom + params.topMargin + params.bottomMargin;
      }
    }
  }

  public int getDecoratedMeasurementInOther(final View view) {
    // Same sum as getDecoratedMeasurement but across the axis, so a horizontal helper returns the
    // decorated height.
    switch (orientation) {
      case 0: {
        final ViewGroupLayoutParams params = (ViewGroupLayoutParams) view.getLayoutParams();
        final Rect insets = params.decorInsets;
        return view.getMeasuredHeight() + insets.top + insets.bottom + params.topMargin + params.bottomMargin;
      }
      default: {
        final ViewGroupLayoutParams params = (ViewGroupLayoutParams) view.getLayoutParams();
        final Rect insets = params.decorInsets;
        return view.getMeasuredWidth() + insets.left + insets.right + params.leftMargin + params.rightMargin;
      }
    }

  }

  @Override
  public int getDecoratedEnd(final View view) {
    // Outer end edge: the view's right or bottom edge pushed out by the end inset and end margin.
    switch (orientation) {
      case 0: {
        final ViewGroupLayoutParams params = (ViewGroupLayoutParams) view.getLayoutParams();
        return view.getRight() + params.decorInsets.right + params.rightMargin;
      }
      default: {
        final ViewGroupLayoutParams params = (ViewGroupLayoutParams) view.getLayoutParams();
        return view.getBottom() + params.decorInsets.bottom + params.bottomMargin;
      }
    }
  }

  @Override
  public int getDecoratedStart(final View view) {
    // Mirror of getDecoratedEnd: the left or top edge pulled back by the start inset and start
    // margin.
    switch (orientation) {
      case 0: {
        final ViewGroupLayoutParams params = (ViewGroupLayoutParams) view.getLayoutParams();
        return view.getLeft() - params.decorInsets.left - params.leftMargin;
      }
      default: {
        final ViewGroupLayoutParams params = (ViewGroupLayoutParams) view.getLayoutParams();
        return view.getTop() - params.decorInsets.top - params.topMargin;
      }
    }
  }

  @Override
  public int getChildStart(final View view) {
    // Unlike getDecoratedStart, this reads the box after view transforms. tmpRect is overwritten
    // on every call, so its contents hold only until the next call.
    switch (orientation) {
      case 0:
        layoutManager.getTransformedBoundingBox(view, tmpRect);
        return tmpRect.left;
      default:
        layoutManager.getTransformedBoundingBox(view, tmpRect);
        return tmpRect.top;
    }
  }

  @Override
  public int getChildEnd(final View view) {
    switch (orientation) {
      case 0:
        layoutManager.getTransformedBoundingBox(view, tmpRect);
        return tmpRect.right;
      default:
        layoutManager.getTransformedBoundingBox(view, tmpRect);
        return tmpRect.bottom;
    }
  }

}
