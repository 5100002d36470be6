/*
 * Maps a rectangle from a child view's coordinates into an ancestor's, through each intermediate
 * view's position, scroll and transform matrix. mapRectToAncestor builds the combined matrix with
 * computeMatrixToAncestor, maps the rectangle, and rounds the result back into the same Rect. It
 * reuses a per-thread Matrix and RectF between calls.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class ViewTransforms {
  public static final ThreadLocal<Matrix> matrixCache = new ThreadLocal();
  public static final ThreadLocal<RectF> rectFCache = new ThreadLocal();

  /**
   * 计算matrix
   */
  public static void computeMatrixToAncestor(ViewParent root, View view, Matrix result) {
    // Recurses up to the view just below root before applying this view's own offsets, so ancestor
    // transforms end up outermost. The climb stops at root or at a parent that is not a View.
    ViewParent parent = view.getParent();
    if(parent instanceof View && parent != root) {
      View parentView = (View)parent;
      computeMatrixToAncestor(root, parentView, result);
      // A parent's scroll shifts its content opposite to the scroll offset.
      result.preTranslate((float)(-parentView.getScrollX()), (float)(-parentView.getScrollY()));
    }

    result.preTranslate((float)view.getLeft(), (float)view.getTop());
    if(!view.getMatrix().isIdentity()) {
      result.preConcat(view.getMatrix());
    }

  }

  /**
   *将rect映射到root view
   * @param view 输入映射的子view
   */
  public static void mapRectToAncestor(ViewGroup root, View view, Rect r) {
    Matrix matrix = (Matrix)matrixCache.get();
    if(matrix == null) {
      matrix = new Matrix();
      matrixCache.set(matrix);
    } else {
      // The reset is needed because a reused matrix still holds the previous call's mapping.
      matrix.reset();
    }

    // Stays correct only if root is an ancestor of view; otherwise the climb goes up to the top
    // View.
    computeMatrixToAncestor(root, view, matrix);
    RectF rectF = (RectF)rectFCache.get();
    if(rectF == null) {
      rectF = new RectF();
      rectFCache.set(rectF);
    }

    rectF.set(r);
    matrix.mapRect(rectF);
    // Adds 0.5 and truncates toward zero, e.g. 10.6 gives 11 and -1.7 gives -1.
    r.set((int)(rectF.left + 0.5F), (int)(rectF.top + 0.5F), (int)(rectF.right + 0.5F), (int)(rectF.bottom + 0.5F));
  }
}
