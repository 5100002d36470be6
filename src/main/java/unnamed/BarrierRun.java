/*
 * Resolves a barrier widget's position in the dependency graph from the nodes of the widgets it
 * references. d runs first: for barrier type s0 it links this run's node h to one node of each
 * referenced widget, and to the barrier's own d or e nodes. a then reads those nodes' values and
 * resolves h to their minimum or maximum plus the margin u0. e copies the result into the widget.
 * With no references, h.l stays empty and h resolves to -1 + u0 for types 0 and 2, or 0 + u0
 * otherwise.
 */
package unnamed;

import java.util.ArrayList;

public final class  BarrierRun extends WidgetRun {
  public BarrierRun(ConstraintWidget widget) {
    super(widget);
  }

  @Override
  public final void a(ResolveStep resolveStep) {
    Barrier barrier = (Barrier) mWidget;

    int mBarrierType = barrier.s0;
    // max starts at -1 as an unset marker and ends up holding the smallest value. maxDim holds the
    // largest value.
    int max = -1;
    int maxDim = 0;
    for (DependencyNode target : (ArrayList<DependencyNode>) h.l) {
      int value = target.g;
      if (max == -1 || value < max) {
        max = value;
      }
      if (maxDim < value) {
        maxDim = value;
      }
    }
    // Types 0 and 2 take the smallest value and types 1 and 3 the largest. For example, with
    // values 10 and 30 and u0 = 5, type 0 gives 15 and type 1 gives 35.
    if (mBarrierType == 0 || mBarrierType == 2) {
      h.d(max + barrier.u0);
    } else {
      h.d(maxDim + barrier.u0);
    }
  }

  @Override
  public final void d() {
    // Only Barrier widgets are wired. For any other widget h gets no links, which leaves a with
    // nothing to read.
    if (mWidget instanceof Barrier) {
      h.b = true;
      Barrier barrier = (Barrier) mWidget;
      int mBarrierType = barrier.s0;
      boolean mAllowsGoneWidget = barrier.t0;
      switch (mBarrierType) {
        case 0:
          h.e = 4;
          for (int i = 0; i < barrier.r0; i++) {
            ConstraintWidget widget = barrier.q0[i];
            // A widget whose g0 is 8 is skipped unless t0 is set, so it does not move the barrier.
            if (mAllowsGoneWidget || widget.g0 != 8) {
              DependencyNode target = widget.d.h;
              // Each link is recorded on both sides, in the target's k list and in h's l list. a
              // iterates h.l.
              target.k.add(h);
              h.l.add(target);
            }
          }
          // The barrier's own two nodes are added as dependents of h, so they update when h
          // resolves.
          m(mWidget.d.h);
          m(mWidget.d.i);
          break;
        case 1:
          h.e = 5;
          for (int i = 0; i < barrier.r0; i++) {
            ConstraintWidget widget = barrier.q0[i];
            if (mAllowsGoneWidget || widget.g0 != 8) {
              DependencyNode target = widget.d.i;
              target.k.add(h);
              h.l.add(target);
            }
          }
          m(mWidget.d.h);
          m(mWidget.d.i);
          break;
        case 2:
          h.e = 6;
          for (int i = 0; i < barrier.r0; i++) {
            ConstraintWidget widget = barrier.q0[i];
            if (mAllowsGoneWidget || widget.g0 != 8) {
              DependencyNode target = widget.e.h;
              target.k.add(h);
              h.l.add(target);
            }
          }
          m(mWidget.e.h);
          m(mWidget.e.i);
          break;
        case 3:
          h.e = 7;
          for (int i = 0; i < barrier.r0; i++) {
            ConstraintWidget widget = barrier.q0[i];
            if (mAllowsGoneWidget || widget.g0 != 8) {
              DependencyNode target = widget.e.i;
              target.k.add(h);
              h.l.add(target);
            }
          }
          m(mWidget.e.h);
          m(mWidget.e.i);
      }
    }
  }

  @Override
  public final void clear() {
    this.c = null;
    this.h.c();
  }

  @Override
  public final void e() {
    if (mWidget instanceof Barrier) {
      Barrier barrier = (Barrier) mWidget;
      int mBarrierType = barrier.s0;
      switch (mBarrierType) {
        // Types 0 and 1 write the result to Y and types 2 and 3 write it to Z, which matches the d
        // and e nodes wired in d.
        case 0:
        case 1:
          mWidget.Y = h.g;
          break;
        default:
          mWidget.Z = h.g;
          break;
      }
    }
  }

  @Override
  public final boolean k() {
    return false;
  }

  /**
   * Makes the given node depend on h by adding it to h.k and adding h to its l list.
   */
  public final void m(DependencyNode dependency) {
    h.k.add(dependency);
    dependency.l.add(h);
  }
}
