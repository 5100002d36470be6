/*
 * Models one typed side of a ConstraintWidget in a layout solver. connect points an anchor at a
 * target of a compatible type, checked by canConnect unless forced, and adds the anchor to the
 * target's dependents set. reset undoes that link and clears margins and offsets.
 * getResolvedMargin picks the offset to use depending on whether the owner or the target widget
 * has visibility 8. ensureSolverVariable gives the anchor a solver variable, reusing one that
 * already exists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class ConstraintAnchor {
    public SolverVariable solverVariable;
    public ConstraintAnchor target;
    /**
     * Holds the anchors that connect to this one. It is null while there are none, and reset sets
     * a target's set back to null when its last member leaves.
     */
    public HashSet<ConstraintAnchor> dependents = null;
    public boolean hasMargin;
    public int resolvedOffset = 0;
    /**
     * Integer.MIN_VALUE means no default offset was given.
     */
    public int resolvedOffsetDefault = Integer.MIN_VALUE;
    public final ConstraintWidget owner;
    public int margin;
    public final int type;

    /**
     * Passes each dependent's owning widget to Assertions.applyToWidget with the same arguments;
     * does nothing when there are no dependents.
     */
    public void applyToDependents(int n, SolverContext solverContext, ArrayList arrayList) {
        if (this.dependents != null) {
            for (ConstraintAnchor constraintAnchor : this.dependents) {
                Assertions.applyToWidget(constraintAnchor.owner, n, (ArrayList)arrayList, solverContext);
            }
        }
    }

    /**
     * A null anchor resets this one and counts as success. force skips canConnect; otherwise an
     * incompatible anchor returns false and leaves the state unchanged.
     */
    public boolean connect(ConstraintAnchor constraintAnchor, int offset, int defaultOffset, boolean force) {
        if (constraintAnchor == null) {
            this.reset();
            return true;
        }
        if (!force && !this.canConnect(constraintAnchor)) {
            return false;
        }
        this.target = constraintAnchor;
        if (this.target.dependents == null) {
            this.target.dependents = new HashSet<>();
        }
        HashSet<ConstraintAnchor> targetDependents = this.target.dependents;
        if (targetDependents != null) {
            targetDependents.add(this);
        }
        this.resolvedOffset = offset;
        this.resolvedOffsetDefault = defaultOffset;
        return true;
    }

    /**
     * Connects without a default offset and without forcing, so canConnect applies.
     */
    public void connectDefault(ConstraintAnchor constraintAnchor, int offset) {
        this.connect(constraintAnchor, offset, Integer.MIN_VALUE, false);
    }

    public int getMargin() {
        if (this.hasMargin) {
            return this.margin;
        }
        return 0;
    }

    /**
     * Returns 0 when the owner has visibility 8. Otherwise it uses the default offset when one is
     * set and the target's owner has visibility 8, and resolvedOffset in every other case. For
     * example, offset 16 with default 0 against a target with visibility 8 gives 0.
     */
    public int getResolvedMargin() {
        if (this.owner.visibility == 8) {
            return 0;
        }
        if (this.resolvedOffsetDefault != Integer.MIN_VALUE && this.target != null && this.target.owner.visibility == 8) {
            return this.resolvedOffsetDefault;
        }
        return this.resolvedOffset;
    }

    /**
     * Maps this anchor to the opposite side of the same owner, e.g. top to bottom. Types without
     * an opposite give null, and an unknown type throws AssertionError.
     */
    public ConstraintAnchor getOppositeAnchor() {
        switch (ConversionUtils.decrement(this.type)) {
            default: {
                throw new AssertionError((Object)ConversionUtils.alignmentName(this.type));
            }
            case 7: 
            case 8: 
            case 6: {
                return null;
            }
            case 5: {
                return null;
            }
            case 4: {
                return this.owner.top;
            }
            case 3: {
                return this.owner.left;
            }
            case 2: {
                return this.owner.bottom;
            }
            case 1: {
                return this.owner.right;
            }
            case 0: 
        }
        return null;
    }

    /**
     * Returns true as soon as any dependent's opposite anchor is itself connected.
     */
    public boolean hasVisibleDependent() {
        if (this.dependents == null) {
            return false;
        }
        Iterator<ConstraintAnchor> iterator = this.dependents.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().getOppositeAnchor().isConnected()) continue;
            return true;
        }
        return false;
    }

    public boolean isConnected() {
        return this.target != null;
    }

    /**
     * Anchors of the same type may connect, but type 6 also needs both owners to have a baseline.
     * Otherwise the allowed target types depend on this anchor's type, and a GuidelineWidget
     * target also accepts type 8 or 9.
     */
    public boolean canConnect(ConstraintAnchor constraintAnchor) {
        if (constraintAnchor == null) {
            return false;
        }
        int type = this.type;
        ConstraintWidget targetOwner = constraintAnchor.owner;
        int targetType = constraintAnchor.type;
        if (targetType == type) {
            return type != 6 || targetOwner.hasBaseline && this.owner.hasBaseline;
        }
        switch (ConversionUtils.decrement(type)) {
            case 0: 
            case 7: 
            case 8: {
                return false;
            }
            case 1: 
            case 3: {
                boolean compatible = targetType == 2 || targetType == 4;
                if (targetOwner instanceof GuidelineWidget) {
                    return compatible || targetType == 8;
                }
                return compatible;
            }
            case 2: 
            case 4: {
                boolean compatible = targetType == 3 || targetType == 5;
                if (targetOwner instanceof GuidelineWidget) {
                    return compatible || targetType == 9;
                }
                return compatible;
            }
            case 5: {
                return targetType != 2 && targetType != 4;
            }
            case 6: {
                return targetType != 6 && targetType != 8 && targetType != 9;
            }
            default: {
                throw new AssertionError((Object)ConversionUtils.alignmentName(type));
            }
        }
    }

    /**
     * Resets an existing variable instead of allocating a new one.
     */
    public void ensureSolverVariable() {
        if (this.solverVariable == null) {
            this.solverVariable = new SolverVariable(1);
        } else {
            this.solverVariable.reset();
        }
    }

    /**
     * Removes this anchor from its target's dependents, dropping that set when it empties, then
     * clears its own link, dependents, offsets and margin.
     */
    public void reset() {
        if (this.target != null && this.target.dependents != null) {
            this.target.dependents.remove(this);
            if (this.target.dependents.size() == 0) {
                this.target.dependents = null;
            }
        }
        this.dependents = null;
        this.target = null;
        this.resolvedOffset = 0;
        this.resolvedOffsetDefault = Integer.MIN_VALUE;
        this.hasMargin = false;
        this.margin = 0;
    }

    /**
     * Also sets hasMargin, so getMargin returns this value until reset.
     */
    public void setMarginValue(int margin) {
        this.margin = margin;
        this.hasMargin = true;
    }

    public String toString() {
        return this.owner.debugName + ":" + ConversionUtils.alignmentName(this.type);
    }

    public ConstraintAnchor(ConstraintWidget constraintWidget, int type) {
        this.owner = constraintWidget;
        this.type = type;
    }
}
