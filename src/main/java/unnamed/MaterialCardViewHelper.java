/*
 * Builds and keeps the drawables behind a MaterialCardView: a shaped background, a stroke shape,
 * and a ripple with a shaped mask under a checked icon, stacked in a LayerDrawable made on first
 * use. The constructor reads style attributes and sets a shape model, which
 * setShapeAppearanceModel pushes into every shape drawable that exists. The inset methods all
 * derive padding from the card's compat padding flag, max elevation and corner offsets.
 * animateCheckedIcon moves checkedProgress toward 0 or 1, either at once or through a
 * ValueAnimator.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.google.android.material.card.MaterialCardView;
import com.mivotro.android.R;

public final class MaterialCardViewHelper {
    /**
     * At a round corner's 45-degree point, each coordinate lies (1 - cos45)·r, about 0.293·r,
     * inside the bounding edges.
     */
    public static final double COS_45_DEGREES = Math.cos(Math.toRadians(45.0));
    public static final ColorDrawable TRANSPARENT_DRAWABLE;
    public final MaterialCardView card;
    public final Rect cardBounds;
    public final ShadowDrawable cardShape;
    public final ShadowDrawable strokeShape;
    public Drawable foregroundDrawable;
    public ColorStateList rippleColor;
    public ColorStateList strokeColor;
    public ShadowDrawable rippleMask;
    public ShapeModelBuilder shapeAppearanceModel;
    public Drawable checkedIcon;
    public ColorStateList checkedIconTint;
    public boolean hasPendingUpdate;
    public final int showDurationMs;
    public final int hideDurationMs;
    /**
     * Start value and duration scale for the next check animation; 0 is hidden and 1 is shown.
     */
    public float checkedProgress;
    public final TimeInterpolator checkInterpolator;
    public int contentPaddingLeft;
    public int contentPaddingTop;
    public int contentPaddingRight;
    public int gravity;
    public RippleDrawable rippleDrawable;
    public LayerDrawable checkedLayer;
    public ValueAnimator checkAnimator;
    /**
     * When true, updateCardBackground leaves the background alone and sets only the foreground.
     */
    public boolean skipBackground;

    static {
        // Only SDK_INT 28 and below get a ColorDrawable; above that it is null, and so is
        // checkedIcon after setCheckedIcon(null).
        TRANSPARENT_DRAWABLE = Build.VERSION.SDK_INT <= 28 ? new ColorDrawable() : null;
    }

    public MaterialCardViewHelper(MaterialCardView card, AttributeSet attrs) {
        this.cardBounds = new Rect();
        this.skipBackground = false;
        this.checkedProgress = 0.0f;
        this.card = card;
        this.cardShape = new ShadowDrawable(card.getContext(), attrs, R.attr.materialCardViewStyle, R.style.Widget_MaterialComponents_CardView);
        this.cardShape.initializeElevation(card.getContext());
        this.cardShape.startShadow();
        // Edits go to the value returned by copy() and reach the drawables only through
        // setShapeAppearanceModel below; index 3 is applied only when the attribute is set.
        ShapeModel shapeModel = this.cardShape.state.shapeModel.copy();
        TypedArray a = card.getContext().obtainStyledAttributes(attrs, Styleables.CardView, R.attr.materialCardViewStyle, R.style.CardView);
        if (a.hasValue(3)) {
            shapeModel.setEdgeSize(a.getDimension(3, 0.0f));
        }
        // strokeShape must exist before setShapeAppearanceModel runs, since that call pushes the
        // model into it; rippleMask is still null here and gets the model when
        // getOrCreateCheckedLayer creates it.
        this.strokeShape = new ShadowDrawable();
        this.setShapeAppearanceModel(shapeModel.toBuilder());
        this.checkInterpolator = AppUtils.resolveMotionEasing(card.getContext(), R.attr.motionEasingLinearInterpolator, Easings.LINEAR_INTERPOLATOR);
        // 300 is the fallback passed for both the show and the hide duration.
        this.showDurationMs = AppUtils.getIntAttrOrDefault(card.getContext(), R.attr.motionDurationShort2, 300);
        this.hideDurationMs = AppUtils.getIntAttrOrDefault(card.getContext(), R.attr.motionDurationShort1, 300);
        a.recycle();
    }

    /**
     * Round corners give (1 - cos45)·r, so r = 20 gives about 5.86; cut corners give r/2, which is
     * 10; any other treatment, null included, gives 0.
     */
    public static float getCornerOffset(CornerTreatment treatment, float radius) {
        if (treatment instanceof RoundedCornerTreatment) {
            return (float) ((1.0 - COS_45_DEGREES) * (double) radius);
        }
        if (treatment instanceof CutCornerTreatment) {
            return radius / 2.0f;
        }
        return 0.0f;
    }

    /**
     * Largest offset of the four corners: the top left uses the card's corner radius, and the
     * others use edge sizes from the model at the drawable's size. If every size is 16 with round
     * corners, each term and the result are about 4.69.
     */
    public final float getMaxCornerInset() {
        return Math.max(Math.max(MaterialCardViewHelper.getCornerOffset(this.shapeAppearanceModel.topLeftCorner, this.cardShape.getCornerRadius()), MaterialCardViewHelper.getCornerOffset(this.shapeAppearanceModel.topRightCorner, this.cardShape.state.shapeModel.rightEdge.getEdgeSize(this.cardShape.getDrawableSize()))), Math.max(MaterialCardViewHelper.getCornerOffset(this.shapeAppearanceModel.bottomLeftCorner, this.cardShape.state.shapeModel.bottomEdge.getEdgeSize(this.cardShape.getDrawableSize())), MaterialCardViewHelper.getCornerOffset(this.shapeAppearanceModel.bottomRightCorner, this.cardShape.state.shapeModel.leftEdge.getEdgeSize(this.cardShape.getDrawableSize()))));
    }

    /**
     * The ripple, its mask and the three-layer stack are built only on first call, and the same
     * layer is returned after that; the icon is layer 2 and gets an id so setCheckedIcon can swap
     * it.
     */
    public final LayerDrawable getOrCreateCheckedLayer() {
        if (this.rippleDrawable == null) {
            this.rippleMask = new ShadowDrawable(this.shapeAppearanceModel);
            this.rippleDrawable = new RippleDrawable(this.rippleColor, null, this.rippleMask);
        }
        if (this.checkedLayer == null) {
            this.checkedLayer = new LayerDrawable(new Drawable[]{this.rippleDrawable, this.strokeShape, this.checkedIcon});
            this.checkedLayer.setId(2, R.id.mtrl_card_checked_layer_id);
        }
        return this.checkedLayer;
    }

    /**
     * All three conditions must hold for the corner inset to be added to compat padding.
     */
    public final boolean shouldAddCompatPadding() {
        return this.card.getPreventCornerOverlap() && this.cardShape.isShapeRounded() && this.card.getUseCompatPadding();
    }

    /**
     * Does nothing until the checked layer exists. With elevation 4 and no corner inset, the
     * vertical padding is ceil(2·6) = 12 and the horizontal padding ceil(2·4) = 8, covering both
     * sides.
     */
    public final void updateLayerInsets(int width, int height) {
        if (this.checkedLayer != null) {
            int paddingHorizontal;
            int paddingVertical;
            if (this.card.getUseCompatPadding()) {
                float compatPadding = this.shouldAddCompatPadding() ? this.getMaxCornerInset() : 0.0f;
                paddingVertical = (int) Math.ceil(2.0f * ((float) ((double) (this.card.getMaxCardElevation() * 1.5f) + (double) compatPadding)));
                paddingHorizontal = (int) Math.ceil(2.0f * ((float) ((double) this.card.getMaxCardElevation() + (double) compatPadding)));
            } else {
                paddingVertical = 0;
                paddingHorizontal = 0;
            }
            // Place the checked icon layer according to the icon gravity (END / BOTTOM bits).
            int paddingLeft = (this.gravity & 8388613) == 8388613 ? width - this.contentPaddingLeft - this.contentPaddingRight - paddingHorizontal : this.contentPaddingLeft;
            int paddingTop = (this.gravity & 80) == 80 ? this.contentPaddingLeft : height - this.contentPaddingLeft - this.contentPaddingRight - paddingVertical;
            int paddingRight = (this.gravity & 8388613) == 8388613 ? this.contentPaddingLeft : width - this.contentPaddingLeft - this.contentPaddingRight - paddingHorizontal;
            int paddingBottom = (this.gravity & 80) == 80 ? height - this.contentPaddingLeft - this.contentPaddingRight - paddingVertical : this.contentPaddingLeft;
            // In right-to-left layout (value 1) the left and right insets swap, so END lands on
            // the left.
            if (LayoutDirections.getLayoutDirection(this.card) == 1) {
                int temp = paddingRight;
                paddingRight = paddingLeft;
                paddingLeft = temp;
            }
            // The arguments run left, top, right, bottom, so paddingBottom is the top inset. With
            // BOTTOM set, a height of 200, content paddings of 10 and 10 and no compat padding,
            // the top inset is 180 and the bottom inset 10.
            this.checkedLayer.setLayerInset(2, paddingLeft, paddingBottom, paddingRight, paddingTop);
        }
    }

    /**
     * With no checked icon nothing happens. The duration scales by the share still to go: checking
     * from 0.25 with 300 ms gives (long)(300 × 0.75) = 225 ms.
     */
    public final void animateCheckedIcon(boolean isChecked, boolean animate) {
        if (this.checkedIcon != null) {
            if (animate) {
                float targetProgress;
                float remainingAnimation = isChecked ? 1.0f - this.checkedProgress : this.checkedProgress;
                if (isChecked) {
                    targetProgress = 1.0f;
                } else {
                    targetProgress = 0.0f;
                }
                // The running animator is cancelled before its replacement starts from the current
                // progress.
                if (this.checkAnimator != null) {
                    this.checkAnimator.cancel();
                    this.checkAnimator = null;
                }
                this.checkAnimator = ValueAnimator.ofFloat(this.checkedProgress, targetProgress);
                this.checkAnimator.addUpdateListener(new AnimatorUpdater(1, this));
                this.checkAnimator.setInterpolator(this.checkInterpolator);
                this.checkAnimator.setDuration((long)((isChecked ? this.showDurationMs : this.hideDurationMs) * remainingAnimation));
                this.checkAnimator.start();
            } else {
                // Without animation, alpha and progress jump to 255 and 1, or to 0 and 0.
                Drawable drawable = this.checkedIcon;
                int destinationAlpha = isChecked ? 255 : 0;
                drawable.setAlpha(destinationAlpha);
                float destinationAlpha2 = isChecked ? 1.0f : 0.0f;
                this.checkedProgress = destinationAlpha2;
            }
        }
    }

    /**
     * A new icon is mutated so its tint does not affect other users of the drawable, then set to
     * the card's checked state without animation; a null icon becomes TRANSPARENT_DRAWABLE.
     */
    public final void setCheckedIcon(Drawable newChecked) {
        if (newChecked != null) {
            this.checkedIcon = newChecked.mutate();
            DrawableTints.setTintList(this.checkedIcon, this.checkedIconTint);
            this.animateCheckedIcon(this.card.isChecked(), false);
        } else {
            this.checkedIcon = TRANSPARENT_DRAWABLE;
        }
        // An unbuilt layer picks up checkedIcon when getOrCreateCheckedLayer creates it.
        if (this.checkedLayer != null) {
            this.checkedLayer.setDrawableByLayerId(R.id.mtrl_card_checked_layer_id, this.checkedIcon);
        }
    }

    /**
     * extraOffset is the corner inset when compat padding applies or when overlap is prevented on
     * a shape that is not rounded. offset removes CardView's own corner amount, so if both come to
     * 5.86 the adjustment is (int)0 = 0.
     */
    public final void updateInsets() {
        float offset = 0.0f;
        float extraOffset = this.shouldAddCompatPadding() || this.card.getPreventCornerOverlap() && !this.cardShape.isShapeRounded() ? this.getMaxCornerInset() : 0.0f;
        if (this.card.getPreventCornerOverlap() && this.card.getUseCompatPadding()) {
            offset = (float) ((1.0 - COS_45_DEGREES) * (double)this.card.getCardViewRadius());
        }
        int adjustment = (int)(extraOffset - offset);
        MaterialCardView materialCardView = this.card;
        // The same adjustment is added to every side of cardBounds before the result is stored in
        // N.
        int left = adjustment + this.cardBounds.left;
        int top = adjustment + this.cardBounds.top;
        int right = adjustment + this.cardBounds.right;
        int bottom = adjustment + this.cardBounds.bottom;
        materialCardView.N.set(left, top, right, bottom);
        TaskOwner delegate = materialCardView.P;
        // Without compat padding, the padding is zeroed and the method returns early.
        if (!((CardView)delegate.owner).getUseCompatPadding()) {
            delegate.setPadding(0, 0, 0, 0);
            return;
        }
        CornerInsets background = (CornerInsets)delegate.background;
        float cornerRadius = background.radius;
        float shadowRadius = background.padding;
        // Otherwise each padding is rounded up from InsetCalculator; the horizontal value goes to
        // left and right, the vertical value to top and bottom.
        adjustment = (int)Math.ceil(InsetCalculator.horizontalInset(cornerRadius, shadowRadius, delegate.getMaxElevation()));
        left = (int)Math.ceil(InsetCalculator.verticalInset(cornerRadius, shadowRadius, delegate.getMaxElevation()));
        delegate.setPadding(adjustment, left, adjustment, left);
    }

    /**
     * The foreground is rewrapped on every call, so it gets the same insets as the background.
     */
    public final void updateCardBackground() {
        if (!this.skipBackground) {
            this.card.setBackgroundInternal(this.createInsetDrawable(this.cardShape));
        }
        this.card.setForeground(this.createInsetDrawable(this.foregroundDrawable));
    }

    /**
     * With elevation 4 and no corner inset, this gives a vertical inset of 6 and a horizontal
     * inset of 4 per side, half of updateLayerInsets' totals; without compat padding every inset
     * is 0.
     */
    public final ShadowInsetDrawable createInsetDrawable(Drawable drawable) {
        int verticalOffset = 0;
        int horizontalOffset = 0;
        if (this.card.getUseCompatPadding()) {
            float compatPadding = this.shouldAddCompatPadding() ? this.getMaxCornerInset() : 0.0f;
            verticalOffset = (int) Math.ceil((float) ((double) (this.card.getMaxCardElevation() * 1.5f) + (double) compatPadding));
            horizontalOffset = (int) Math.ceil((float) ((double) this.card.getMaxCardElevation() + (double) compatPadding));
        }
        return new ShadowInsetDrawable(drawable, horizontalOffset, verticalOffset, horizontalOffset, verticalOffset);
    }

    /**
     * Edge interpolation is on only for shapes that are not rounded; the ripple mask gets the
     * model only once it exists.
     */
    public final void setShapeAppearanceModel(ShapeModelBuilder shapeAppearanceModel) {
        this.shapeAppearanceModel = shapeAppearanceModel;
        this.cardShape.setShapeAppearanceModel(this.shapeAppearanceModel);
        this.cardShape.interpolateEdges = !this.cardShape.isShapeRounded();
        if (this.strokeShape != null) {
            this.strokeShape.setShapeAppearanceModel(this.shapeAppearanceModel);
        }
        if (this.rippleMask != null) {
            this.rippleMask.setShapeAppearanceModel(this.shapeAppearanceModel);
        }
    }
}
