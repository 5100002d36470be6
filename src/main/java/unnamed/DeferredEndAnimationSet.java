/*
 * Wraps one animation so the parent's view transition for child ends only after the animation has
 * finished and a later pre-draw has run, or once frames stop arriving. getTransformation records
 * each frame and, when the inner animation completes, adds a one-shot pre-draw listener. run,
 * first posted by the constructor, either ends the transition or clears the frame flag and reposts
 * itself to check again.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

import androidx.core.view.OneShotPreDrawListener;

public final class DeferredEndAnimationSet extends AnimationSet implements Runnable {

    public final ViewGroup parent;

    public final View child;

    public boolean ended;

    public boolean transitionEnded;

    public boolean hasPendingFrame;

    public DeferredEndAnimationSet(Animation animation, ViewGroup parent, View child) {
        // false means the added animation keeps its own interpolator instead of sharing the set's.
        super(false);
        this.hasPendingFrame = true;
        this.parent = parent;
        this.child = child;
        this.addAnimation(animation);
        parent.post(this);
    }

    @Override
    public boolean getTransformation(long j, Transformation input) {
        hasPendingFrame = true;
        boolean z = this.ended;
        if (z) {
            // After the inner animation ends, this keeps reporting more frames until run has ended
            // the transition, so drawing does not stop early.
            return !this.transitionEnded;
        }
        if (!super.getTransformation(j, input)) {
            this.ended = true;
            OneShotPreDrawListener.add(this.parent, this);
        }
        return true;
    }

    @Override
    public void run() {
        boolean z = this.ended;
        ViewGroup viewGroup = this.parent;
        // Ends the transition if the animation finished or no frame was drawn since the last
        // check; otherwise it clears the flag and checks again on the next loop.
        if (z || !this.hasPendingFrame) {
            viewGroup.endViewTransition(this.child);
            this.transitionEnded = true;
            return;
        }
        this.hasPendingFrame = false;
        viewGroup.post(this);
    }

    @Override
    public boolean getTransformation(long j, Transformation input, float f) {
        this.hasPendingFrame = true;
        boolean z = this.ended;
        if (z) {
            return !this.transitionEnded;
        }
        if (!super.getTransformation(j, input, f)) {
            this.ended = true;
            OneShotPreDrawListener.add(this.parent, this);
        }
        return true;
    }
}
