/*
 * Appends an elliptical arc to a Path that is kept under a transform. The arc is bounded by a box
 * and has start and sweep angles in degrees. addToPath maps the path into local coordinates with
 * the inverse matrix, adds the arc joined by a line to the current point, and maps the path back.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public final class ArcEdge extends PathStep {
    public static final RectF scratchRect = new RectF();
    public final float left;
    public final float right;
    public final float bottom;
    public final float top;
    public float startAngle;
    public float sweepAngle;

    public ArcEdge(float f, float f2, float f3, float f4) {
        this.left = f;
        this.top = f2;
        this.right = f3;
        this.bottom = f4;
    }

    @Override
    public final void addToPath(Matrix matrix, Path path) {
        Matrix matrix2 = this.scratchMatrix;
        matrix.invert(matrix2);
        path.transform(matrix2);
        // The static rect is shared by every instance, so arcs must be added from one thread at a
        // time.
        RectF rectF = scratchRect;
        rectF.set(this.left, this.top, this.right, this.bottom);
        path.arcTo(rectF, this.startAngle, this.sweepAngle, false);
        path.transform(matrix);
    }
}
