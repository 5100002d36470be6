/*
 * Adapts animator callbacks for two kinds of host, chosen by mode. Mode 0 drives a ViewCallbacks:
 * onRelease at start, bindView of the view on cancel and onReset at end. Any other mode acts only
 * at end, setting a CompatInterpolatorHolder's backend fraction to 1 and passing the view to
 * InsetsAnimationDispatcher.dispatchEnd.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class TransitionAnimatorListener extends AnimatorListenerAdapter {
    public final int mode;
    public final Object extra;
    public final Object host;
    public final Object view;

    public TransitionAnimatorListener(final Object extra, final Object host, final Object view, final int mode) {
        this.mode = mode;
        this.extra = extra;
        this.host = host;
        this.view = view;
    }

    @Override
    public final void onAnimationCancel(final Animator animator) {
        switch (this.mode) {
            case 0:
                ViewCallbacks callbacks = (ViewCallbacks) this.host;
                View targetView = (View)this.view;
                // Animator.cancel also calls onAnimationEnd, so a cancelled mode 0 animation gets
                // bindView followed by onReset.
                callbacks.bindView(targetView);
                break;
            default:
                super.onAnimationCancel(animator);
        }

    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.mode) {
            case 0:
                ((ViewCallbacks) this.host).onReset();
                break;
            default:
                ((CompatInterpolatorHolder)this.host).backend.setFraction(1.0F);
                InsetsAnimationDispatcher.dispatchEnd((View)this.view);
        }

    }

    @Override
    public final void onAnimationStart(Animator animator) {
        switch (this.mode) {
            case 0:
                ((ViewCallbacks) this.host).onRelease();
                break;
            default:
                super.onAnimationStart(animator);
        }

    }
}
