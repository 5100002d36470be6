/*
 * Constant state behind TintedDrawable. When copied from a source state, it shares that source's
 * stateSets array, CornerState and ColorState by reference, so the copies see each other's changes
 * to them. Without a source it starts with fresh ones. newDrawable builds a TintedDrawable over
 * this shared state.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class DrawableState2 extends ShapeDrawableBase {
    public static final int DEFAULT_FLAG = 0;
    public CornerState shapeState;
    public ColorState colorState;

    public DrawableState2(DrawableState2 source, TintedDrawable drawableInstance, Resources resources) {
        super(source, drawableInstance, resources);
        if (source != null) {
            this.stateSets = source.stateSets;
        } else {
            // One row per child drawable, sized from the superclass's drawables array; every row
            // stays null until assigned.
            this.stateSets = new int[drawables.length][];
        }
        if (source != null) {
            this.shapeState = source.shapeState;
            this.colorState = source.colorState;
        } else {
            this.shapeState = new CornerState();
            this.colorState = new ColorState();
        }
    }

    @Override
    public final Drawable newDrawable() {
        // Same as the overload below, but with no Resources.
        return new TintedDrawable(this, (Resources) null);
    }

    @Override
    public final Drawable newDrawable(Resources resources) {
        return new TintedDrawable(this, resources);
    }
}
