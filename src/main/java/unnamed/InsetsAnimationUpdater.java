/*
 * Advances one window-insets animation on each ValueAnimator frame. Each update feeds the raw
 * fraction into the animation state's backend, reads back the interpolated fraction, and builds
 * new insets from startInsets with a builder picked by SDK level. Inset types named in typeMask
 * move toward endInsets, while all other types keep their start values. The result is dispatched
 * as progress to targetView, together with this single animation.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.PathInterpolator;

import java.util.Collections;
import java.util.List;

public final class InsetsAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final CompatInterpolatorHolder animationState;
    public final InsetsCompat startInsets;
    public final InsetsCompat endInsets;
    public final int typeMask;
    public final View targetView;

    public InsetsAnimationUpdater(
            CompatInterpolatorHolder animationState,
            InsetsCompat startInsets,
            InsetsCompat endInsets,
            int typeMask,
            View targetView) {
        this.animationState = animationState;
        this.startInsets = startInsets;
        this.endInsets = endInsets;
        this.typeMask = typeMask;
        this.targetView = targetView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float animatedFraction = valueAnimator.getAnimatedFraction();
        CompatInterpolatorHolder animationState = this.animationState;
        animationState.backend.setFraction(animatedFraction);
        float fraction = animationState.backend.getInterpolatedFraction();
        PathInterpolator interpolator = InsetsAnimationDispatcher.interpolator;

        InsetsCompat startInsets = this.startInsets;
        InsetsBuilder builder;
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 30) {
            builder = new InsetsBuilder30(startInsets);
        } else if (sdkInt >= 29) {
            builder = new InsetsBuilder29(startInsets);
        } else {
            builder = new InsetsBuilder20(startInsets);
        }

        // Walks the nine type bits 1, 2, 4 and so on up to 256.
        for (int typeBit = 1; typeBit <= 256; typeBit <<= 1) {
            if ((typeMask & typeBit) == 0) {
                builder.setInsets(typeBit, startInsets.impl.getInsets(typeBit));
                continue;
            }

            InsetsBounds startBounds = startInsets.impl.getInsets(typeBit);
            InsetsBounds endBounds = endInsets.impl.getInsets(typeBit);

            // Each side is the start-minus-end difference scaled by the remaining fraction, plus
            // 0.5 and truncated; e.g. start bottom 300, end 0 and fraction 0.25 give 225.5, so
            // 225, which is then passed with the start bounds to insetInsets.
            int left = (int) ((startBounds.left - endBounds.left) * (1.0f - fraction) + 0.5);
            int top = (int) ((startBounds.top - endBounds.top) * (1.0f - fraction) + 0.5);
            int right = (int) ((startBounds.right - endBounds.right) * (1.0f - fraction) + 0.5);
            int bottom = (int) ((startBounds.bottom - endBounds.bottom) * (1.0f - fraction) + 0.5);

            builder.setInsets(typeBit, InsetsCompat.insetInsets(startBounds, left, top, right, bottom));
        }

        InsetsCompat nextInsets = builder.build();
        List animations = Collections.singletonList(animationState);
        InsetsAnimationDispatcher.dispatchOnProgress(targetView, nextInsets, animations);
    }
}
