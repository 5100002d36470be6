/*
 * Keeps the owner view's runningAnimators list in step with its animators: added on start, removed
 * from that list and from the given AnimatorSet2 on end. Both fields are cast on every callback,
 * so the owner must be an AnimatingView.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimatorTrackingListener extends AnimatorListenerAdapter {
    public final Object owner;
    public final Object animators;
    public AnimatorTrackingListener(Object _owner, AnimatorSet2 _animators) {
        this.owner = _owner;
        this.animators = _animators;
    }
    @Override
    public final void onAnimationEnd(Animator animator) {
        ((AnimatorSet2) this.animators).remove(animator);
        ((AnimatingView) this.owner).runningAnimators.remove(animator);
    }
    @Override
    public final void onAnimationStart(Animator animator) {
        ((AnimatingView) this.owner).runningAnimators.add(animator);
    }
}
