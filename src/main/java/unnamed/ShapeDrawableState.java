/*
 * Holds the shareable tinting, geometry and paint settings that a ShadowDrawable draws with.
 * newDrawable builds a drawable around this same state object. The copy constructor produces a
 * state whose fields can be reassigned without affecting the original.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ShapeDrawableState extends Drawable.ConstantState {
    public ShapeModelBuilder shapeModel;
    public DrawableOverlay shapeAppearance;
    public float corner;
    public ColorStateList tint = null;
    public ColorStateList iconTint = null;
    public ColorStateList rippleTint = null;
    public ColorStateList strokeTint = null;
    public PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
    public Rect padding = null;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    /**
     * 255 means fully opaque on the 0 to 255 alpha scale.
     */
    public int alpha = 255;
    public float translationX = 0.0f;
    public float translationY = 0.0f;
    public float elevation = 0.0f;
    public int insetLeft = 0;
    public int insetTop = 0;
    public int insetRight = 0;
    public int insetBottom = 0;
    public boolean compatPadding = false;
    public Paint.Style style = Paint.Style.FILL_AND_STROKE;

    public ShapeDrawableState(ShapeModelBuilder shapeModel) {
        this.shapeModel = shapeModel;
        this.shapeAppearance = null;
    }

    /**
     * Tints, shape model and shape appearance are copied by reference and so are shared. Only
     * padding gets a fresh Rect, so changing the copy's padding in place leaves the original's
     * untouched.
     */
    public ShapeDrawableState(ShapeDrawableState other) {
        this.shapeModel = other.shapeModel;
        this.shapeAppearance = other.shapeAppearance;
        this.corner = other.corner;
        this.tint = other.tint;
        this.iconTint = other.iconTint;
        this.tintMode = other.tintMode;
        this.strokeTint = other.strokeTint;
        this.alpha = other.alpha;
        this.scaleX = other.scaleX;
        this.insetRight = other.insetRight;
        this.insetLeft = other.insetLeft;
        this.compatPadding = other.compatPadding;
        this.scaleY = other.scaleY;
        this.translationX = other.translationX;
        this.translationY = other.translationY;
        this.elevation = other.elevation;
        this.insetTop = other.insetTop;
        this.insetBottom = other.insetBottom;
        this.rippleTint = other.rippleTint;
        this.style = other.style;
        if (other.padding != null) {
            this.padding = new Rect(other.padding);
        }
    }

    @Override
    public Drawable newDrawable() {
        ShadowDrawable shadowDrawable = new ShadowDrawable(this);
        shadowDrawable.createdFromState = true;
        return shadowDrawable;
    }

    @Override
    public final int getChangingConfigurations() {
        // Returning 0 tells the framework that no configuration change invalidates drawables
        // created from this state.
        return 0;
    }
}
