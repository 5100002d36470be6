/*
 * Passes each frame's animated Float value to an IndexedClickHandler. Modes 0 and 1 hand it to
 * applyValue. Mode 2 and any other mode set it as the alpha of the handler's first, second and
 * third views. The mode is fixed at construction, so one listener class can serve several
 * animators.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class AlphaAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final IndexedClickHandler target;

    public AlphaAnimatorListener(IndexedClickHandler iconInteractionHandler, int mode) {
        this.mode = mode;
        this.target = iconInteractionHandler;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int mode = this.mode;
        IndexedClickHandler target = this.target;
        switch (mode) {
            case 0:
                // The value is cast to Float, so a listener attached to an int-valued animator
                // throws ClassCastException on the first frame.
                target.applyValue((Float) valueAnimator.getAnimatedValue());
                return;
            case 1:
                target.applyValue((Float) valueAnimator.getAnimatedValue());
                return;
            case 2:
                float alpha = (Float) valueAnimator.getAnimatedValue();
                // Null views are skipped, so a handler with only some of its three views attached
                // still fades those.
                View first = target.firstView;
                if (first != null) {
                    first.setAlpha(alpha);
                }
                View second = target.secondView;
                if (second != null) {
                    second.setAlpha(alpha);
                }
                View third = target.thirdView;
                if (third != null) {
                    third.setAlpha(alpha);
                    return;
                }
                return;
            default:
                float val = (Float) valueAnimator.getAnimatedValue();
                View v1 = target.firstView;
                if (v1 != null) v1.setAlpha(val);
                View v2 = target.secondView;
                if (v2 != null) v2.setAlpha(val);
                View v3 = target.thirdView;
                if (v3 != null) v3.setAlpha(val);
                return;
        }
    }
}
