/*
 * A slider view that drives its inherited thumb drawable, halo paint, tick paints and track
 * paints, updating them whenever a setter receives a new value. The constructor reads an optional
 * android:value attribute and sends it through setValue, which wraps the float and calls
 * setValues; getValue reads back the first entry of getValues. Setters that change geometry (thumb
 * radius, tick radii, track height) end in updateTrack. Setters for the value range or step set
 * needsLayout and post an invalidate. Colour setters resolve the ColorStateList into a paint
 * colour and invalidate. The combined tick and track tint getters answer only when the active and
 * inactive lists are equal.
 */
package com.google.android.material.slider;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.List;

import unnamed.BaseDrawable;
import unnamed.DisplayUtils;
import unnamed.FixedCornerSize;
import unnamed.LabelFormatter;
import unnamed.PermissionHostBase;
import unnamed.ShapeAppearance;
import unnamed.ShapeAppearanceBuilder;
import unnamed.ShapeEdge;
import unnamed.ShapeUtils;
import unnamed.TransitionHost;

public class Slider extends TransitionHost {
    public Slider(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Only one attribute is requested, so index 0 of the TypedArray is android.R.attr.value;
        // setValue runs only when the layout sets it.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, new int[]{android.R.attr.value});
        if (obtainStyledAttributes.hasValue(0)) {
            setValue(obtainStyledAttributes.getFloat(0, 0.0f));
        }
        // The TypedArray is recycled after its single read and must not be touched again.
        obtainStyledAttributes.recycle();
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Accessibility services are told this view is a SeekBar, so they present it as a standard
        // seek control.
        return SeekBar.class.getName();
    }

    public float getThumbElevation() {
        // The thumb getters read straight from the thumb drawable's state, so they report whatever
        // the setters below last pushed into it.
        return this.thumbDrawable.state.elevation;
    }

    public ColorStateList getThumbStrokeColor() {
        return this.thumbDrawable.state.strokeColor;
    }

    public float getThumbStrokeWidth() {
        return this.thumbDrawable.state.strokeWidth;
    }

    public ColorStateList getThumbTintList() {
        return this.thumbDrawable.state.tintList;
    }

    public ColorStateList getTickTintList() {
        // The tick lists are compared with equals; when they match, the active list is returned as
        // the shared one, and otherwise the call throws rather than pick one side.
        if (this.tickInactiveTint.equals(this.tickActiveTint)) {
            return this.tickActiveTint;
        }
        throw new IllegalStateException("The inactive and active ticks are different colors. Use the getTickColorInactive() and getTickColorActive() methods instead.");
    }

    public ColorStateList getTrackTintList() {
        if (this.trackInactiveTint.equals(this.trackActiveTint)) {
            return this.trackActiveTint;
        }
        throw new IllegalStateException("The inactive and active parts of the track are different colors. Use the getInactiveTrackColor() and getActiveTrackColor() methods instead.");
    }

    public float getValue() {
        return (Float) getValues().get(0);
    }

    public void setCustomThumbDrawable(int i) {
        // The resource id is resolved to a Drawable and handed to the Drawable overload, which
        // copies and attaches it.
        setCustomThumbDrawable(getResources().getDrawable(i));
    }

    public void setFocusedThumbIndex(int index) {
        // Valid indices run from 0 to values.size() - 1, so with two values only 0 and 1 pass.
        if (index < 0 || index >= this.values.size()) {
            throw new IllegalArgumentException("index out of range");
        }
        this.focusedThumbIndex = index;
        // The accessibility helper gets the same index, so its focused item matches the one the
        // view draws as focused.
        this.accessibilityHelper.setFocusedIndex(index);
        postInvalidate();
    }

    @Override
    public void setHaloRadius(int radius) {
        if (radius != this.haloRadius) {
            this.haloRadius = radius;
            Drawable background = getBackground();
            // When the background is a RippleDrawable, the ripple draws the halo and takes the new
            // radius directly; otherwise the view must redraw its own halo.
            if ((getBackground() instanceof RippleDrawable) && (background instanceof RippleDrawable)) {
                ((RippleDrawable) background).setRadius(this.haloRadius);
            } else {
                postInvalidate();
            }
        }
    }

    public void setHaloRadiusResource(int radius) {
        // The dimension resource is converted to whole pixels before it reaches setHaloRadius.
        setHaloRadius(getResources().getDimensionPixelSize(radius));
    }

    @Override
    public void setHaloTintList(ColorStateList colorStateList) {
        if (colorStateList.equals(this.haloTintList)) {
            return;
        }
        this.haloTintList = colorStateList;
        Drawable background = getBackground();
        if ((getBackground() instanceof RippleDrawable) && (background instanceof RippleDrawable)) {
            ((RippleDrawable) background).setColor(colorStateList);
        } else {
            // Paint.setColor also sets the alpha from the colour, so the fixed alpha of 63 out of
            // 255 must be applied after it to keep the halo translucent.
            this.haloPaint.setColor(resolveColor(colorStateList));
            this.haloPaint.setAlpha(63);
            invalidate();
        }
    }

    @Override
    public void setLabelBehavior(int labelBehavior) {
        if (this.labelBehavior != labelBehavior) {
            this.labelBehavior = labelBehavior;
            // A change of label behaviour asks for a new layout pass, not only a redraw; an
            // unchanged value does nothing.
            requestLayout();
        }
    }

    public void setLabelFormatter(LabelFormatter labelFormatter) {
    }

    public void setStepSize(float stepSize) {
        if (stepSize < 0.0f) {
            // Only negative steps are rejected; zero is accepted, and whether the step divides the
            // valueFrom..valueTo range is not tested in this method.
            throw new IllegalArgumentException(String.format("The stepSize(%s) must be 0, or a factor of the valueFrom(%s)-valueTo(%s) range", Float.valueOf(stepSize), Float.valueOf(this.valueFrom), Float.valueOf(this.valueTo)));
        } else if (this.stepSize != stepSize) {
            this.stepSize = stepSize;
            // needsLayout is set before postInvalidate so the pending redraw sees the flag.
            this.needsLayout = true;
            postInvalidate();
        }
    }

    @Override
    public void setThumbElevation(float elevation) {
        // Elevation is stored in the thumb drawable, which is where getThumbElevation reads it.
        this.thumbDrawable.setElevation(elevation);
    }

    public void setThumbElevationResource(int elevation) {
        setThumbElevation(getResources().getDimension(elevation));
    }

    @Override
    public void setThumbRadius(int radius) {
        // The thumb shape is rebuilt only when the radius changes: each corner gets a fixed size
        // equal to the radius, so radius 10 gives a 20 by 20 drawable with 10 px corners, which is
        // a circle.
        if (radius != this.thumbRadius) {
            this.thumbRadius = radius;
            BaseDrawable baseDrawable = this.thumbDrawable;
            // Four default edges are created, one per side of the shape.
            ShapeEdge topEdge = ShapeUtils.createDefaultEdge();
            ShapeEdge rightEdge = ShapeUtils.createDefaultEdge();
            ShapeEdge bottomEdge = ShapeUtils.createDefaultEdge();
            ShapeEdge leftEdge = ShapeUtils.createDefaultEdge();
            float cornerRadius = this.thumbRadius;
            // A single corner treatment object is shared by all four corners.
            DisplayUtils corner = ShapeUtils.createCornerTreatment(0);
            ShapeAppearanceBuilder.compatCornerSize(corner);
            ShapeAppearanceBuilder.compatCornerSize(corner);
            ShapeAppearanceBuilder.compatCornerSize(corner);
            ShapeAppearanceBuilder.compatCornerSize(corner);
            // Every corner of the thumb is rounded by the thumb radius.
            FixedCornerSize topLeftSize = new FixedCornerSize(cornerRadius);
            FixedCornerSize topRightSize = new FixedCornerSize(cornerRadius);
            FixedCornerSize bottomRightSize = new FixedCornerSize(cornerRadius);
            FixedCornerSize bottomLeftSize = new FixedCornerSize(cornerRadius);
            // The appearance starts from ShapeAppearance(0), and every corner, size and edge field
            // is then assigned explicitly.
            ShapeAppearance shape = new ShapeAppearance(0);
            shape.topLeftCorner = corner;
            shape.topRightCorner = corner;
            shape.bottomRightCorner = corner;
            shape.bottomLeftCorner = corner;
            shape.topLeftSize = topLeftSize;
            shape.topRightSize = topRightSize;
            shape.bottomRightSize = bottomRightSize;
            shape.bottomLeftSize = bottomLeftSize;
            shape.topEdge = topEdge;
            shape.rightEdge = rightEdge;
            shape.bottomEdge = bottomEdge;
            shape.leftEdge = leftEdge;
            baseDrawable.setShapeAppearanceModel(shape);
            // The bounds are a square whose side is the diameter, for example radius 12 gives
            // bounds 0, 0, 24, 24.
            int i = this.thumbRadius * 2;
            this.thumbDrawable.setBounds(0, 0, i, i);
            // After the bounds change, the single custom thumb and each per-thumb custom drawable
            // are passed through attachDrawable again.
            Drawable drawable = this.customThumbDrawable;
            if (drawable != null) {
                attachDrawable(drawable);
            }
            for (Drawable thumb : (List<Drawable>) this.customThumbDrawables) {
                attachDrawable(thumb);
            }
            // As in the other size setters, updateTrack runs last, after the new thumb size is in
            // place.
            updateTrack();
        }
    }

    public void setThumbRadiusResource(int radius) {
        setThumbRadius(getResources().getDimensionPixelSize(radius));
    }

    @Override
    public void setThumbStrokeColor(ColorStateList colorStateList) {
        this.thumbDrawable.setStrokeColor(colorStateList);
        postInvalidate();
    }

    public void setThumbStrokeColorResource(int resource) {
        // A resource id of 0 is skipped and leaves the stroke colour unchanged.
        if (resource != 0) {
            setThumbStrokeColor(PermissionHostBase.getColorStateList(getContext(), resource));
        }
    }

    @Override
    public void setThumbStrokeWidth(float strokeWidth) {
        BaseDrawable baseDrawable = this.thumbDrawable;
        // The width is written into the drawable state directly, so invalidateSelf redraws the
        // drawable and postInvalidate redraws the view.
        baseDrawable.state.strokeWidth = strokeWidth;
        baseDrawable.invalidateSelf();
        postInvalidate();
    }

    public void setThumbStrokeWidthResource(int resource) {
        if (resource != 0) {
            setThumbStrokeWidth(getResources().getDimension(resource));
        }
    }

    public void setThumbTintList(ColorStateList colorStateList) {
        BaseDrawable baseDrawable = this.thumbDrawable;
        // The new list is compared with the drawable's own tint list, and an equal list is a
        // no-op.
        if (colorStateList.equals(baseDrawable.state.tintList)) {
            return;
        }
        baseDrawable.setFillColor(colorStateList);
        invalidate();
    }

    @Override
    public void setTickActiveRadius(int radius) {
        if (this.tickActiveRadius != radius) {
            this.tickActiveRadius = radius;
            // Ticks are stroked with a width equal to their diameter, so radius 3 gives a 6 px
            // stroke.
            this.tickActivePaint.setStrokeWidth(this.tickActiveRadius * 2);
            updateTrack();
        }
    }

    @Override
    public void setTickActiveTintList(ColorStateList colorStateList) {
        if (colorStateList.equals(this.tickActiveTint)) {
            return;
        }
        this.tickActiveTint = colorStateList;
        // resolveColor turns the list into one colour for the paint; the list itself is kept for
        // the getter.
        this.tickActivePaint.setColor(resolveColor(colorStateList));
        invalidate();
    }

    @Override
    public void setTickInactiveRadius(int radius) {
        if (this.tickInactiveRadius != radius) {
            this.tickInactiveRadius = radius;
            this.tickInactivePaint.setStrokeWidth(this.tickInactiveRadius * 2);
            updateTrack();
        }
    }

    @Override
    public void setTickInactiveTintList(ColorStateList colorStateList) {
        if (colorStateList.equals(this.tickInactiveTint)) {
            return;
        }
        this.tickInactiveTint = colorStateList;
        this.tickInactivePaint.setColor(resolveColor(colorStateList));
        invalidate();
    }

    public void setTickTintList(ColorStateList tickColor) {
        // The inactive list is set first and then the active one; each setter skips an equal list,
        // and afterwards getTickTintList returns the shared list.
        setTickInactiveTintList(tickColor);
        setTickActiveTintList(tickColor);
    }

    public void setTickVisible(boolean tickVisible) {
        if (this.tickVisible != tickVisible) {
            this.tickVisible = tickVisible;
            postInvalidate();
        }
    }

    @Override
    public void setTrackActiveTintList(ColorStateList colorStateList) {
        if (colorStateList.equals(this.trackActiveTint)) {
            return;
        }
        this.trackActiveTint = colorStateList;
        this.trackActivePaint.setColor(resolveColor(colorStateList));
        invalidate();
    }

    @Override
    public void setTrackHeight(int trackHeight) {
        if (this.trackHeight != trackHeight) {
            this.trackHeight = trackHeight;
            // The track height becomes the stroke width of both track paints, so the active and
            // inactive parts are always equally thick.
            this.trackInactivePaint.setStrokeWidth(this.trackHeight);
            this.trackActivePaint.setStrokeWidth(this.trackHeight);
            updateTrack();
        }
    }

    @Override
    public void setTrackInactiveTintList(ColorStateList colorStateList) {
        if (colorStateList.equals(this.trackInactiveTint)) {
            return;
        }
        this.trackInactiveTint = colorStateList;
        this.trackInactivePaint.setColor(resolveColor(colorStateList));
        invalidate();
    }

    public void setTrackTintList(ColorStateList tintColor) {
        // Same order as setTickTintList; once both parts match, getTrackTintList stops throwing.
        setTrackInactiveTintList(tintColor);
        setTrackActiveTintList(tintColor);
    }

    public void setValue(float value) {
        // A single value is boxed and sent through setValues, so a one-thumb slider follows the
        // same path as a multi-value one.
        setValues(Float.valueOf(value));
    }

    public void setValueFrom(float valueFrom) {
        // The bound is stored without checks against valueTo or the step; needsLayout makes the
        // next draw recompute from it.
        this.valueFrom = valueFrom;
        this.needsLayout = true;
        postInvalidate();
    }

    public void setValueTo(float valueTo) {
        this.valueTo = valueTo;
        this.needsLayout = true;
        postInvalidate();
    }

    public void setCustomThumbDrawable(Drawable drawable) {
        // mutate followed by newDrawable from the constant state yields a separate instance, so
        // bounds and state set here stay off the caller's drawable.
        Drawable mutate = drawable.mutate().getConstantState().newDrawable();
        attachDrawable(mutate);
        this.customThumbDrawable = mutate;
        // A single custom thumb replaces any per-thumb list, which setThumbRadius would otherwise
        // re-attach as well.
        this.customThumbDrawables.clear();
        postInvalidate();
    }

    /**
     * The remaining getters return the inherited fields directly; trackSidePadding and trackWidth
     * have no setter in this class.
     */
    public int getActiveThumbIndex() {
        return this.activeThumbIndex;
    }

    public int getFocusedThumbIndex() {
        return this.focusedThumbIndex;
    }

    public int getHaloRadius() {
        return this.haloRadius;
    }

    public ColorStateList getHaloTintList() {
        return this.haloTintList;
    }

    public int getLabelBehavior() {
        return this.labelBehavior;
    }

    public float getStepSize() {
        return this.stepSize;
    }

    public int getThumbRadius() {
        return this.thumbRadius;
    }

    public int getTickActiveRadius() {
        return this.tickActiveRadius;
    }

    public ColorStateList getTickActiveTintList() {
        return this.tickActiveTint;
    }

    public int getTickInactiveRadius() {
        return this.tickInactiveRadius;
    }

    public ColorStateList getTickInactiveTintList() {
        return this.tickInactiveTint;
    }

    public ColorStateList getTrackActiveTintList() {
        return this.trackActiveTint;
    }

    public int getTrackHeight() {
        return this.trackHeight;
    }

    public ColorStateList getTrackInactiveTintList() {
        return this.trackInactiveTint;
    }

    public int getTrackSidePadding() {
        return this.trackSidePadding;
    }

    public int getTrackWidth() {
        return this.trackWidth;
    }

    @Override
    public float getValueFrom() {
        return this.valueFrom;
    }

    @Override
    public float getValueTo() {
        return this.valueTo;
    }
}
