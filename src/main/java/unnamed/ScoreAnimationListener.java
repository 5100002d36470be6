/*
 * Copies the current value of a ValueAnimator into a ScoreScreenView field on every frame, then
 * asks the view to redraw.
 */
package unnamed;

import android.animation.ValueAnimator;

/**
 * Animation steps of ScoreScreenView: 0 counts the shown score up, 1 shakes it sideways.
 */
public final class ScoreAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final ScoreScreenView view;
    public final int kind;

    public ScoreAnimationListener(ScoreScreenView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (kind) {
            case 0:
                view.displayedScore = (Integer) animation.getAnimatedValue();
                break;
            // Any kind other than 0 lands here, so this animator must produce Float values or the
            // cast throws.
            default:
                view.scrollOffset = (Float) animation.getAnimatedValue();
                break;
        }
        view.invalidate();
    }
}
