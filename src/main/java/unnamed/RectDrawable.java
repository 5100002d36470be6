/*
 * Drawable whose rectangle lives in a CutoutState shared with its superclass. setBounds writes
 * that rectangle and redraws only when a side actually changes. mutate gives this drawable a state
 * object of its own.
 */
package unnamed;

import android.graphics.drawable.Drawable;

    public abstract class RectDrawable extends ShadowDrawable {
        public static final int MARKER;

        static {
            MARKER = 0;
        }

        public CutoutState drawState;

    public final void setBounds(float left, float top, float right, float bottom) {
        // Each side is compared separately, so setting identical bounds skips both the write and
        // the invalidate.
        if (left != this.drawState.bounds.left || top != this.drawState.bounds.top || right != this.drawState.bounds.right || bottom != this.drawState.bounds.bottom) {
            this.drawState.bounds.set(left, top, right, bottom);
            invalidateSelf();
        }
    }

    @Override
    public final Drawable mutate() {
        // Later setBounds calls write to the new state object, not to the one passed to the
        // constructor and possibly held by other drawables.
        this.drawState = new CutoutState(this.drawState);
        return this;
    }

    public RectDrawable(CutoutState m) {
        super(m);
        this.drawState = m;
    }
}
