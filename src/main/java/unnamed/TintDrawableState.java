/*
 * Constant state for TintedDrawable. Copying from an existing state shares that state's stateSets,
 * tintInfo and tintCache by reference; with no source it creates new ones, with one stateSets slot
 * per entry in drawables. Both newDrawable variants build a TintedDrawable over this same state.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class TintDrawableState extends ResourceDrawableState {
    public static final int RESERVED = 0;
    public TintHolder tintInfo;
    public TintCache tintCache;

    public TintDrawableState(TintDrawableState state, TintedDrawable drawable, Resources resources) {
        super(state, drawable, resources);

        if (state != null) {
            this.stateSets = state.stateSets;
        } else {
            // drawables is already set by the super constructor, so its length sizes the slot
            // array here.
            this.stateSets = new int[this.drawables.length][];
        }

        if (state != null) {
            this.tintInfo = state.tintInfo;
            this.tintCache = state.tintCache;
        } else {
            this.tintInfo = new TintHolder();
            this.tintCache = new TintCache();
        }
    }

    @Override
    public final Drawable newDrawable() {
        // Drawables from either factory share this state and therefore its tint data.
        return new TintedDrawable(this, null);
    }

    @Override
    public final Drawable newDrawable(Resources resources) {
        return new TintedDrawable(this, resources);
    }
}
