/*
 * Abstract drawable whose bounds rectangle lives in its DrawableState; mutate replaces that state
 * with a new one built from the current state, and setRectBounds writes into the rectangle.
 */
package unnamed;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public abstract class BoundedDrawable extends BaseDrawable {
    public static final int DEFAULT_MODE = 0;

    public DrawableState state;

    public BoundedDrawable(DrawableState initialState) {
        super(initialState);
        this.state = initialState;
    }

    @Override
    public final Drawable mutate() {
        state = new DrawableState(state);
        return this;
    }

    public final void setRectBounds(float l, float t, float r, float b) {
        RectF box = state.bounds;
        // Equal edges return early, so an unchanged rectangle never triggers an invalidation.
        if (l == box.left && t == box.top && r == box.right && b == box.bottom) return;
        box.set(l, t, r, b);
        invalidateSelf();
    }
}
