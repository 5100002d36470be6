/*
 * An abstract ConstraintLayout helper that can copy its own visibility onto each referenced view
 * and add its elevation to theirs. XML attributes at indices 6 and 22 turn these two features on.
 * The copy is made when the helper is attached. Changing the helper's visibility or elevation
 * later runs updateLayout on a ConstraintLayout parent.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class ReferencedViewsHelper extends BaseLayoutHelper {
    /**
     * Set only by applyAttributes; when false, the helper's visibility is not copied to referenced
     * views.
     */
    public boolean applyVisibility;
    /**
     * Set only by applyAttributes; when false, the helper's elevation is not added to referenced
     * views.
     */
    public boolean applyElevation;

    public abstract void updateConstraints(LayoutConstraints constraintSet, int referencedId, int helperId);

    @Override
    public void applyAttributes(AttributeSet attributeSet) {
        super.applyAttributes(attributeSet);
        if (attributeSet != null) {
            // Only the presence of indices 6 and 22 is checked; their values are not read.
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, StyleableAttrs.ATTRS);
            for (int i = 0; i < typedArray.getIndexCount(); i++) {
                int attrIndex = typedArray.getIndex(i);
                if (attrIndex == 6) {
                    applyVisibility = true;
                } else if (attrIndex == 22) {
                    applyElevation = true;
                }
            }
            // recycle returns the array to the shared pool, so it must not be read afterwards.
            typedArray.recycle();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs once per attach, and only when the parent is a ConstraintLayout; the views are
        // found in the parent's L map by id.
        if (applyVisibility || applyElevation) {
            ViewParent parent = getParent();
            if (parent instanceof ConstraintLayout) {
                ConstraintLayout constraintLayout = (ConstraintLayout) parent;
                int visibility = getVisibility();
                float elevation = getElevation();
                // Only the first referencedCount entries of referencedIds are used, and ids with
                // no view in the map are skipped.
                for (int i = 0; i < this.referencedCount; i++) {
                    View correspondingView = (View) constraintLayout.L.get(this.referencedIds[i]);
                    if (correspondingView != null) {
                        if (applyVisibility) {
                            correspondingView.setVisibility(visibility);
                        }
                        // The elevation is added to each view's current translation Z: a view at 2
                        // with a helper elevation of 4 ends at 6. Zero or negative elevation is
                        // not applied.
                        if (applyElevation && elevation > 0.0f) {
                            correspondingView.setTranslationZ(correspondingView.getTranslationZ() + elevation);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void applyLayoutFeatures(ConstraintLayout constraintLayout) {
        updateLayout(constraintLayout);
    }

    @Override
    public void setElevation(float f) {
        super.setElevation(f);
        ViewParent parent = getParent();
        // Outside a ConstraintLayout, the base setter only stores the value and no layout refresh
        // happens.
        if (parent != null && (parent instanceof ConstraintLayout)) {
            updateLayout((ConstraintLayout) parent);
        }
    }

    @Override
    public void setVisibility(int i) {
        super.setVisibility(i);
        ViewParent parent = getParent();
        if (parent != null && (parent instanceof ConstraintLayout)) {
            updateLayout((ConstraintLayout) parent);
        }
    }

    public ReferencedViewsHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
