/*
 * Adds a line to (lastX, lastY) in untransformed coordinates by undoing the matrix, drawing, then
 * reapplying it.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

public final class PathLineOperation extends PathOperation {
    public float lastX;
    public float lastY;

    @Override
    public final void applyTo(Matrix matrix, Path path) {
        Matrix inverse = this.matrix;
        matrix.invert(inverse);
        path.transform(inverse);
        path.lineTo(this.lastX, this.lastY);
        path.transform(matrix);
    }
}
