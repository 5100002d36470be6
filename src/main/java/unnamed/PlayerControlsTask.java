/*
 * Runs one of several deferred actions on a q41, picked by taskId, so that action can be posted as
 * a Runnable. Ids 0 to 4 each make one call or start one object. Id 5 applies the state of flag A
 * to the view in e, a bottom margin, a dz bar and the views in y. Any other id moves children
 * between rows f and g so that f fits the inner width of a.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.mivotro.android.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class PlayerControlsTask implements Runnable {
    public final int taskId;
    public final q41 controls;

    public PlayerControlsTask(q41 controls, int taskId) {
        this.taskId = taskId;
        this.controls = controls;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                controls.l();
                break;
            case 1:
                controls.n.start();
                break;
            case 2:
                controls.m.start();
                break;
            case 3: {
                q41 pcv = this.controls;
                pcv.l.start();
                pcv.f(pcv.u, 2000L);
                break;
            }
            case 4:
                controls.j(2);
                break;
            case 5: {
                q41 pcv = controls;
                View topBar = pcv.e;
                if (topBar != null) {
                    // With A true the view in e is shown and the bottom margin of j drops to 0.
                    // With A false e becomes INVISIBLE and the margin goes back to the dimension
                    // resource value.
                    topBar.setVisibility(pcv.A ? View.VISIBLE : View.INVISIBLE);
                }
                View progressView = pcv.j;
                if (progressView != null) {
                    Resources res = pcv.a.getResources();
                    int defaultMargin = res.getDimensionPixelSize(R.dimen.exo_styled_progress_margin_bottom);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) progressView.getLayoutParams();
                    if (lp != null) {
                        lp.bottomMargin = pcv.A ? 0 : defaultMargin;
                        progressView.setLayoutParams(lp);
                    }
                    if (progressView instanceof dz) {
                        dz barView = (dz) progressView;
                        boolean isVisible = pcv.A;
                        // A started s0 is cancelled before u0 and t0 are set, and only bounds L
                        // are redrawn. A true gives u0 true and t0 0. Otherwise z decides: 1 gives
                        // t0 0, 3 leaves the bar as it is, and any other value gives t0 1, all
                        // with u0 false.
                        Rect barBounds = barView.L;
                        if (isVisible) {
                            if (barView.s0.isStarted()) {
                                barView.s0.cancel();
                            }
                            barView.u0 = true;
                            barView.t0 = 0.0f;
                            barView.invalidate(barBounds);
                        } else if (pcv.z == 1) {
                            if (barView.s0.isStarted()) {
                                barView.s0.cancel();
                            }
                            barView.u0 = false;
                            barView.t0 = 0.0f;
                            barView.invalidate(barBounds);
                        } else if (pcv.z != 3) {
                            if (barView.s0.isStarted()) {
                                barView.s0.cancel();
                            }
                            barView.u0 = false;
                            barView.t0 = 1.0f;
                            barView.invalidate(barBounds);
                        }
                    }
                }
                Iterator<View> it = pcv.y.iterator();
                while (it.hasNext()) {
                    View viewToHide = it.next();
                    // A view in y is hidden only when A is true and q41.k accepts it; every other
                    // view in y is made visible.
                    int visibility = (pcv.A && q41.k(viewToHide)) ? View.INVISIBLE : View.VISIBLE;
                    viewToHide.setVisibility(visibility);
                }
                break;
            }
            default: {
                q41 pcv = this.controls;
                ViewGroup primaryRow = pcv.f;
                if (primaryRow != null) {
                    ViewGroup secondaryRow = pcv.g;
                    if (secondaryRow != null) {
                        View layout = pcv.a;
                        int availableWidth = (layout.getWidth() - layout.getPaddingLeft()) - layout.getPaddingRight();

                        // Moves every child of g except its last back to the front of f. Taking
                        // index count-2 each time and inserting at 0 keeps their order: g holding
                        // [a, b, c, last] leaves f starting with a, b, c.
                        while (secondaryRow.getChildCount() > 1) {
                            int viewToMoveIndex = secondaryRow.getChildCount() - 2;
                            View viewToMove = secondaryRow.getChildAt(viewToMoveIndex);
                            secondaryRow.removeViewAt(viewToMoveIndex);
                            primaryRow.addView(viewToMove, 0);
                        }

                        View moreButton = pcv.k;
                        if (moreButton != null) {
                            moreButton.setVisibility(View.GONE);
                        }

                        // The last child of f is left out of the sum, and the demotion loop uses
                        // the same bound, so that child always stays in f.
                        int primaryRowWidth = q41.d(pcv.i);
                        int subRowCount = primaryRow.getChildCount() - 1;

                        for (int i = 0; i < subRowCount; i++) {
                            primaryRowWidth += q41.d(primaryRow.getChildAt(i));
                        }

                        int paddingsWidth = primaryRowWidth;
                        if (paddingsWidth <= availableWidth) {
                            View overflowButton = pcv.h;
                            // When everything fits, r is started only if h is visible and r isn't
                            // already running, with q cancelled first.
                            if (overflowButton != null && overflowButton.getVisibility() == View.VISIBLE && !pcv.r.isStarted()) {
                                pcv.q.cancel();
                                pcv.r.start();
                            }
                        } else {
                            if (moreButton != null) {
                                moreButton.setVisibility(View.VISIBLE);
                                // The width of k is added before any demotion, so the fitting
                                // target includes the button being shown.
                                paddingsWidth += q41.d(moreButton);
                            }
                            ArrayList<View> subViews = new ArrayList<>();

                            // Takes views from the front of f until the total fits. Example:
                            // available width 300, with d giving 50 for i, 100 for each of three
                            // children and 40 for k, totals 390. Dropping the first child gives
                            // 290, so one view moves. If the total never fits, all of them move.
                            for (int i = 0; i < subRowCount; i++) {
                                View viewToDemote = primaryRow.getChildAt(i);
                                paddingsWidth -= q41.d(viewToDemote);
                                subViews.add(viewToDemote);
                                if (paddingsWidth <= availableWidth) {
                                    break;
                                }
                            }

                            if (!subViews.isEmpty()) {
                                primaryRow.removeViews(0, subViews.size());
                                for (int i = 0; i < subViews.size(); i++) {
                                    // Each demoted view is inserted just before g's last child,
                                    // which keeps their order and leaves that child at the end.
                                    secondaryRow.addView(subViews.get(i), secondaryRow.getChildCount() - 1);
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }
}
