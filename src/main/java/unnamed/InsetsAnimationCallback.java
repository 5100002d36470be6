/*
 * Adapts platform window-insets animation callbacks to an InsetsTarget whose view is shifted
 * vertically while insets animate. onPrepare records the view's screen Y, onStart sets
 * translationY to how far the view moved since then, onProgress gives the target the current
 * insets plus one holder per running animation with its fraction updated, and onEnd resets
 * translationY to zero. A map from platform animation to holder is shared by all callbacks;
 * holders are created on first lookup and removed in onEnd.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class InsetsAnimationCallback extends WindowInsetsAnimation.Callback {
    public final HashMap animationStates;
    public ArrayList animationList;
    public List animationsView;
    public final InsetsTarget target;

    public InsetsAnimationCallback(InsetsTarget insetsTarget) {
        // Dispatch mode 0 is DISPATCH_MODE_STOP, so the animation is not dispatched to this view's
        // children.
        super(0);
        this.animationStates = new HashMap();
        this.target = insetsTarget;
    }

    /**
     * Returns the cached holder for an animation or creates and stores one; below API 30 its
     * backend is left unset.
     */
    public final CompatInterpolatorHolder stateFor(WindowInsetsAnimation windowInsetsAnimation) {
        CompatInterpolatorHolder holder = (CompatInterpolatorHolder)this.animationStates.get(windowInsetsAnimation);

        if (holder == null) {
            holder = new CompatInterpolatorHolder(0, null, 0L);   

            if (Build.VERSION.SDK_INT >= 30) {
                holder.backend = new PlatformAnimationWrapper(windowInsetsAnimation);
            }
            
            this.animationStates.put(windowInsetsAnimation, holder);
        }

        return holder;
    }

    public void onEnd(WindowInsetsAnimation windowInsetsAnimation) {
        InsetsTarget insetsTarget = this.target;
        // The lookup may create a holder only for the removal below to discard it.
        this.stateFor(windowInsetsAnimation);
        insetsTarget.view.setTranslationY(0.0F);
        this.animationStates.remove(windowInsetsAnimation);
    }

    public void onPrepare(WindowInsetsAnimation animation) {
        InsetsTarget insetsTarget = this.target;
        this.stateFor(animation);
        View view = insetsTarget.view;
        int[] location = insetsTarget.location;
        view.getLocationOnScreen(location);
        // Saves the pre-animation screen Y for onStart to compare against.
        insetsTarget.startY = location[1];
    }

    public WindowInsets onProgress(WindowInsets windowInsets, List list) {
        // The backing list and its read-only view are created once, then cleared and refilled on
        // later frames, so the target gets the same list object each time.
        if(this.animationList == null) {
            ArrayList<CompatInterpolatorHolder> holders = new ArrayList<CompatInterpolatorHolder>(list.size());
            
            this.animationList = holders;
            this.animationsView = Collections.unmodifiableList(holders);
        } else {
            this.animationList.clear();
        }

        // Runs from last to first, so holders end up in reverse of the platform list's order.
        for (int i = list.size() - 1; i >= 0; --i) {
            WindowInsetsAnimation animation = (WindowInsetsAnimation)list.get(i);
            CompatInterpolatorHolder holder = this.stateFor(animation);
          
            // Copies the platform's current fraction into the holder the target reads.
            holder.backend.setFraction(animation.getFraction());
            this.animationList.add(holder);
        }

        InsetsCompat insets = InsetsCompat.wrap(null, windowInsets);
        this.target.applyInsets(insets, this.animationsView);
        return insets.unwrap();
    }

    public WindowInsetsAnimation.Bounds onStart(WindowInsetsAnimation windowInsetsAnimation,
    WindowInsetsAnimation.Bounds bounds) {
        InsetsTarget insetsTarget = this.target;
        this.stateFor(windowInsetsAnimation);
        InsetsBounds lower = InsetsBounds.fromPlatform(bounds.getLowerBound());
        InsetsBounds upper = InsetsBounds.fromPlatform(bounds.getUpperBound());
        View view = insetsTarget.view;
        int[] location = insetsTarget.location;
        view.getLocationOnScreen(location);
        int y = location[1];
        // Example: screen Y 800 before and 500 after gives offset 300, drawing the view at its
        // earlier position.
        view.setTranslationY(insetsTarget.offset = insetsTarget.startY - y);
        InsetsAnimationUtils.init();
        // Bounds go through the wrapper type and back before returning to the platform.
        return InsetsAnimationUtils.createBounds(lower.toPlatform(), upper.toPlatform());
    }
}
