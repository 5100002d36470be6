package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link le1} that iterates through a list of {@link le1} instances and executes each one.
 */
public final class CompositeRenderer extends le1 {

    public final List<le1> children;
    public final Matrix matrix;

    /**
     * The list is kept as passed, so later changes to it affect rendering.
     */
    public CompositeRenderer(ArrayList children, Matrix transform) {
        this.children = children;
        this.matrix = transform;
    }

    @Override
    public final void a(Matrix parentMatrix, ae1 context, int overrideAlpha, Canvas canvas) {
        for (int i = 0, childrenSize = this.children.size(); i < childrenSize; i++) {
            le1 child = this.children.get(i);
            // Children run in list order with this renderer's own matrix; parentMatrix is not
            // passed on.
            child.a(this.matrix, context, overrideAlpha, canvas);
        }
    }
}
