/*
 * Positions a TabLayout's selection indicator while it moves from startTitle to endTitle, treating
 * offset as a fraction from 0 at the start tab to 1 at the end tab. Bounds for each tab come from
 * EventListenerSet.calculateIndicatorBounds. Only left and right change; top and bottom keep the
 * drawable's current values.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

// Mode 0 moves the indicator edges at different speeds; otherwise the indicator fades between tabs
public final class TabIndicatorMotion extends EventListenerSet {
    public final int mode;

    public TabIndicatorMotion(final int mode) {
        this.mode = mode;
    }

    @Override
    public final void updateIndicator(final TabLayout tabLayout, final View startTitle, final View endTitle, final float offset, final Drawable indicator) {
        switch (this.mode) {
            case 0: {
                RectF startIndicator = EventListenerSet.calculateIndicatorBounds(tabLayout, startTitle);
                final RectF endIndicator = EventListenerSet.calculateIndicatorBounds(tabLayout, endTitle);
                float leftFraction;
                float rightFraction;
                // The leading edge uses sin, which rises quickly at first, and the trailing edge
                // uses 1 − cos, which starts slowly, so the indicator stretches and then shrinks.
                // At offset 0.5, sin gives about 0.707 and 1 − cos about 0.293, and the direction
                // of travel decides which edge leads.
                if (startIndicator.left < endIndicator.left) {
                    leftFraction = (float)(1.0D - Math.cos(3.141592653589793D * (double)offset / 2.0D));
                    rightFraction = (float) Math.sin(3.141592653589793D * (double)offset / 2.0D);
                } else {
                    leftFraction = (float) Math.sin(3.141592653589793D * (double)offset / 2.0D);
                    rightFraction = (float)(1.0D - Math.cos(3.141592653589793D * (double)offset / 2.0D));
                }

                final int left = AnimationMath.lerpInt((int)startIndicator.left, leftFraction, (int)endIndicator.left);
                final Rect topBounds = indicator.getBounds();
                final int right = AnimationMath.lerpInt((int)startIndicator.right, rightFraction, (int)endIndicator.right);
                final Rect bottomBounds = indicator.getBounds();
                indicator.setBounds(left, topBounds.top, right, bottomBounds.bottom);
                break;
            }
            default: {
                RectF indicatorBounds;
                // Before the midpoint the indicator sits on the start tab, and from 0.5 on it
                // jumps to the end tab.
                if(offset < 0.5f) {
                    indicatorBounds = EventListenerSet.calculateIndicatorBounds(tabLayout, startTitle);
                } else {
                    indicatorBounds = EventListenerSet.calculateIndicatorBounds(tabLayout, endTitle);
                }

                float alphaFraction;
                if(offset < 0.5f) {
                    // Alpha runs from 1 to 0 over offsets 0 to 0.5 and from 0 back to 1 over 0.5
                    // to 1, so the jump happens while the indicator is invisible.
                    alphaFraction = AnimationMath.lerpBetween(1.0F, 0.0F, 0.0F, 0.5F, offset);
                } else {
                    alphaFraction = AnimationMath.lerpBetween(0.0F, 1.0F, 0.5F, 1.0F, offset);
                }

                int left = (int)indicatorBounds.left;
                Rect topBounds = indicator.getBounds();
                int right = (int)indicatorBounds.right;
                Rect bottomBounds = indicator.getBounds();
                indicator.setBounds(left, topBounds.top, right, bottomBounds.bottom);
                // The product is truncated rather than rounded, so offset 0.25 gives a fraction of
                // 0.5 and an alpha of 127, not 128.
                indicator.setAlpha((int)(alphaFraction * 255.0F));
            }
        }

    }
}
