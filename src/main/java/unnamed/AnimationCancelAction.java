/*
 * Two callbacks on one kb0 host: apply_2 picks a V value from the host, and d stops the animation
 * on the view held by the host's s0 and clears fields of host.d().
 */
package unnamed;

import android.view.View;

public final class AnimationCancelAction implements je0, ol {
    public final kb0 host;

    public AnimationCancelAction(kb0 host) {
        this.host = host;
    }

    @Override
    public final Object apply_2(Object collection) {
        // The argument is ignored; when d0 is an o3 the value comes from d0.m0, otherwise from the
        // result of host.F().
        return this.host.d0 instanceof o3 ? this.host.d0.m0.V : this.host.F().V;
    }

    @Override
    public final void d() {
        hb0 drawableAnimatorImpl = this.host.s0;
        if ((drawableAnimatorImpl == null ? null : drawableAnimatorImpl.a) != null) {
            View view = drawableAnimatorImpl == null ? null : drawableAnimatorImpl.a;
            this.host.d().a = null;
            view.clearAnimation();
        }
        // b is cleared whether or not a view was found.
        this.host.d().b = null;
    }
}
