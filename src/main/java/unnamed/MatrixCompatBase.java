/*
 * Wraps View.transformMatrixToGlobal and View.transformMatrixToLocal. The first NoSuchMethodError
 * from either call clears its static flag, so every later call to that method on any instance does
 * nothing.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;

public abstract class MatrixCompatBase extends ViewAlphaTransition {
    public static boolean hasGlobalTransform = true;
    public static boolean hasLocalTransform = true;

    public void toGlobalMatrix(View view, Matrix matrix) {
        // When the call is skipped or fails, the matrix is left as passed in.
        if (hasGlobalTransform) {
            try {
                view.transformMatrixToGlobal(matrix);
            } catch (NoSuchMethodError unused) {
                hasGlobalTransform = false;
            }
        }
    }

    public void toLocalMatrix(View view, Matrix matrix) {
        if (hasLocalTransform) {
            try {
                view.transformMatrixToLocal(matrix);
            } catch (NoSuchMethodError unused) {
                hasLocalTransform = false;
            }
        }
    }
}
