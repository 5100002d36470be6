/*
 * Updates an app bar's shadow drawable on each animator frame, and mode chooses the effect. Mode 0
 * applies the animated value as alpha. Mode 1 applies it as elevation on the given drawable, and
 * also on the layout's j0 drawable when that is a ShadowDrawable. Any other mode invalidates the
 * parent of the holder's content view. The target and drawable fields are typed per mode, so the
 * constructor's arguments must match the mode they are used with.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

import java.util.Iterator;

public final class AppBarAnimListener implements ValueAnimator.AnimatorUpdateListener
{
    public final int mode;
    public final Object target;
    public final Object drawable;

    /**
     * No check ties the argument types to mode here. A mismatch fails with ClassCastException at
     * the first update, not at construction.
     */
    public AppBarAnimListener(Object target, int mode, Object drawable)
    {
        this.mode = mode;
        this.target = target;
        this.drawable = drawable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation)
    {
        int mode = this.mode;
        Object drawable = this.drawable;
        Object target = this.target;
        switch (mode)
        {

            case 0:
                AppBarLayout appBarLayout = (AppBarLayout) target;
                ShadowDrawable d = (ShadowDrawable) drawable;
                // The animated value must be a Float. Casting it to int truncates, so 127.9
                // becomes alpha 127.
                int start = (int) (float)
                        animation.getAnimatedValue();
                d.setAlpha(start);
                for (Object o : appBarLayout.f0)
                {
                    MiscUtils.checkIsNull(o);
                    ColorStateList colorStateList = d.state.color;
                    if (colorStateList != null)
                    {
                        colorStateList.withAlpha(start).getDefaultColor();
                        throw null;
                    }
                }
                break;
            case 1:


                AppBarLayout appBarLayout2 = (AppBarLayout) target;
                ShadowDrawable d2 = (ShadowDrawable) drawable;
                float elevation = (float)
                        animation.getAnimatedValue();
                d2.setElevation(elevation);
                Drawable left3 = appBarLayout2.j0;
                if (left3 instanceof ShadowDrawable) {
                    ((ShadowDrawable) left3).setElevation(elevation);
                }
                Iterator iterator = appBarLayout2.f0.iterator();
                if (iterator.hasNext() != false) {
                    Object next = iterator.next();
                    MiscUtils.checkIsNull(next);
                    throw null;
                }
                break;
            default:

                // Any mode other than 0 and 1 lands here, including negative values.
                AppBarHolder holder = (AppBarHolder) target;
                ((View) ((ViewWrapper) holder.content).view.getParent()).invalidate();
        }
    }
}
