/*
 * Models a zero-thickness line widget with one anchor, spanning its parent. Its position comes
 * from the first rule that applies: a margin set through setAnchorMargin, then begin as an offset
 * from the parent's start anchor, then end as an offset back from the parent's end anchor, then
 * percent. A value of -1 marks begin, end or percent as unset. applyToSystem turns the chosen rule
 * into LinearSystem equations, and updateFromSolver reads the solved anchor back into x or y.
 * Orientation 1 uses the left anchor and a vertical line; orientation 0 uses the top anchor and a
 * horizontal one.
 */
package unnamed;

import java.util.ArrayList;

public final class GuidelineWidget
        extends ConstraintWidget
{
    public int end;
    /**
     * Set by setAnchorMargin and cleared once applyToSystem has added the margin equation; both
     * dirty checks report it.
     */
    public boolean needsUpdate;
    public int begin;
    public int orientation;
    public ConstraintAnchor anchor;
    public float percent;

    @Override
    public final boolean isDirty()
    {
        return this.needsUpdate;
    }

    @Override
    public final boolean isDirtyForSolver()
    {
        return this.needsUpdate;
    }

    @Override
    public final ConstraintAnchor getAnchor(int anchorType)
    {
        // Types 2 and 4 pair with orientation 1, types 3 and 5 with orientation 0; 0 is a missing type.
        switch (anchorType)
        {
            case 0:
            {
                throw new NullPointerException();
            }
            case 2:
            case 4:
            {
                return orientation == 1 ? anchor : null;
            }
            case 3:
            case 5:
            {
                return orientation == 0 ? anchor : null;
            }
            default:
            {
                return null;
            }
        }
    }

    @Override
    public final void updateFromSolver(
            LinearSystem linearSystem,
            boolean optimizeReset)
    {
        // Without a parent nothing is placed, since the line's length is copied from the parent.
        if (parent == null)
            return;
        ConstraintAnchor anchor = this.anchor;
        // The solved anchor value becomes x for a vertical line or y for a horizontal one; the
        // other coordinate and the thickness are 0.
        int n = LinearSystem.getVariableValue(anchor);
        if (orientation == 1)
        {
            x = n;
            y = 0;
            setHeight(parent.getHeight());
            setWidth(0);
        }
        else
        {
            x = 0;
            y = n;
            setWidth(parent.getWidth());
            setHeight(0);
        }
    }

    public final void setAnchorMargin(int margin)
    {
        anchor.setMarginValue(margin);
        needsUpdate = true;
    }

    public final void setOrientation(int value)
    {
        // Returning early on the same value leaves the existing anchor lists untouched.
        if (orientation == value) return;
        orientation = value;
        ArrayList<ConstraintAnchor> anchors = this.anchors;
        anchors.clear();
        if (orientation == 1) anchor = left;
        else anchor = top;
        anchors.add(anchor);
        // Every listAnchors slot points at the single anchor, so a lookup by any side reaches it.
        for (int i = 0; i < listAnchors.length; i++) listAnchors[i] = anchor;
    }

    @Override
    public final void applyToSystem(
            LinearSystem linearSystem,
            boolean optimizeReset)
    {
        ConstraintWidgetGroup parent = (ConstraintWidgetGroup) this.parent;
        if (parent == null) return;
        // Orientation 1 measures against the parent's anchors of types 2 and 4. Orientation 0
        // swaps in types 3 and 5 and reads the other dimensionBehaviors entry.
        ConstraintAnchor parentLeft = parent.getAnchor(2);
        ConstraintAnchor parentRight = parent.getAnchor(4);
        boolean parentHorizontal = false;
        if (this.parent != null)
            parentHorizontal = this.parent.dimensionBehaviors[0] == 2;
        if (orientation == 0)
        {
            parentLeft = parent.getAnchor(3);
            parentRight = parent.getAnchor(5);
            parentHorizontal = false;
            if (this.parent != null)
                parentHorizontal = this.parent.dimensionBehaviors[1] == 2;
        }
        // A pending margin fixes the anchor to anchor.getMargin() as a constant. It then adds only
        // strength-5 inequalities keeping the anchor within the parent's anchors, and only when
        // parentHorizontal is true. Clearing needsUpdate sends later passes to the begin, end or
        // percent rules.
        if (needsUpdate && anchor.hasMargin)
        {
            SolverVariable solverVariable = linearSystem.createVariable(anchor);
            linearSystem.addConstantEquality(solverVariable, anchor.getMargin());
            if (begin != -1)
            {
                if (parentHorizontal)
                    linearSystem.addGreaterThan(linearSystem.createVariable(parentRight), solverVariable, 0, 5);
            }
            else if (end != -1 && parentHorizontal)
            {
                SolverVariable parentRightSolverVariable =
                        linearSystem.createVariable(parentRight);
                linearSystem.addGreaterThan(solverVariable, linearSystem.createVariable(parentLeft),
                        0, 5);
                linearSystem.addGreaterThan(parentRightSolverVariable, solverVariable, 0, 5);
            }
            needsUpdate = false;
        }
        else
        {
            if (begin != -1)
            {
                SolverVariable solverVariable = linearSystem.createVariable(anchor);
                // begin pins the anchor at begin past the parent's start with strength 8; for
                // example, begin 40 puts it 40 from the start anchor.
                linearSystem.addEquality(solverVariable, linearSystem.createVariable(parentLeft), begin, 8);
                if (parentHorizontal)
                    linearSystem.addGreaterThan(linearSystem.createVariable(parentRight), solverVariable, 0, 5);
            }
            else if (end != -1)
            {
                SolverVariable solverVariable = linearSystem.createVariable(anchor);
                SolverVariable parentRightSolverVariable =
                        linearSystem.createVariable(parentRight);
                // end is subtracted from the parent's end: end 40 against an end at 1000 gives
                // 960.
                linearSystem.addEquality(solverVariable, parentRightSolverVariable, -end, 8);
                if (parentHorizontal)
                {
                    linearSystem.addGreaterThan(solverVariable, linearSystem.createVariable(parentLeft),
                            0, 5);
                    linearSystem.addGreaterThan(parentRightSolverVariable, solverVariable, 0, 5);
                }
            }
            else if (percent != -1)
            {
                SolverVariable solverVariable = linearSystem.createVariable(anchor);
                SolverVariable parentRightSolverVariable =
                        linearSystem.createVariable(parentRight);
                float percent = this.percent;
                // The row weights the anchor by -1 and the parent's end by percent, tying the line
                // to that fraction of the end position; for example, 0.25 of 800 is 200.
                ArrayRow linearEquation = linearSystem.createRow();
                linearEquation.variables.put(solverVariable, -1.0f);
                linearEquation.variables.put(parentRightSolverVariable, percent);
                linearSystem.addConstraint(linearEquation);
            }
        }
    }

    @Override
    public final boolean supportsDirectResolve()
    {
        return true;
    }
    public GuidelineWidget()
    {
        // All three position rules start unset at -1, with a horizontal line on the top anchor,
        // the same layout setOrientation builds for orientation 0.
        this.percent = -1.0f;
        this.begin = -1;
        this.end = -1;
        this.anchor = top;
        this.orientation = 0;
        this.anchors.clear();
        this.anchors.add(this.anchor);
        int size = this.listAnchors.length;
        for (int i = 0; i < size; ++i)
            this.listAnchors[i] = this.anchor;
    }
}
