/*
 * Shows and hides parts of a VisibilityTarget around an animation, picked by type: views are made
 * visible when it starts and invisible (4, which keeps their layout space) when it ends. Types 0
 * and 1 also run the card's flip animator toward 0 or 1, and types 2 and 3 hide the controls only
 * while animating. Types 4 and 5 pair the panel and the icon, each showing one at start and hiding
 * the other at end.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

public final class VisibilityAnimatorListener extends AnimatorListenerAdapter {
   public final int type;
   public final VisibilityTarget target;

   public VisibilityAnimatorListener(VisibilityTarget target, int type) {
      this.type = type;
      this.target = target;
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      int type = this.type;
      VisibilityTarget target = this.target;
      switch (type) {
         case 0: {
            View title = target.title;
            if (title != null) {
               title.setVisibility(4);
            }
            View subtitle = target.subtitle;
            if (subtitle != null) {
               subtitle.setVisibility(4);
            }
            View footer = target.footer;
            if (footer != null) {
               footer.setVisibility(4);
            }
            return;
         }
         case 2:
            target.setControlsVisibility(0);
            return;
         case 3:
            target.setControlsVisibility(0);
            return;
         case 4: {
            View icon = target.icon;
            if (icon != null) {
               icon.setVisibility(4);
            }
            return;
         }
         case 5: {
            View panel = target.panel;
            if (panel != null) {
               panel.setVisibility(4);
            }
            return;
         }
         default:
            // Type 1 and any unlisted type do nothing when the animation ends.
            super.onAnimationEnd(animator);
            return;
      }
   }

   @Override
   public final void onAnimationStart(Animator animator) {
      int type = this.type;
      int hidden = 4;
      VisibilityTarget target = this.target;
      switch (type) {
         case 0: {
            View content = target.content;
            // The flip runs only when the content is a SlidingCardView and the target is not
            // expanded.
            if (content instanceof SlidingCardView && !target.expanded) {
               SlidingCardView card = (SlidingCardView) content;
               ValueAnimator flipAnimator = card.flipAnimator;
               // Cancelling a running flip and starting from the card's current progress avoids a
               // jump: at progress 0.4 the card animates from 0.4 to 0 in 250 ms, the same
               // duration as from 1.
               if (flipAnimator.isStarted()) {
                  flipAnimator.cancel();
               }
               flipAnimator.setFloatValues(card.progress, 0.0F);
               flipAnimator.setDuration(250L);
               flipAnimator.start();
            }
            return;
         }
         case 1: {
            View title = target.title;
            if (title != null) {
               title.setVisibility(0);
            }
            View subtitle = target.subtitle;
            if (subtitle != null) {
               subtitle.setVisibility(0);
            }
            View footer = target.footer;
            if (footer != null) {
               // The footer shows only when the target is expanded; otherwise it stays invisible.
               footer.setVisibility(target.expanded ? 0 : hidden);
            }
            View content = target.content;
            if (content instanceof SlidingCardView && !target.expanded) {
               SlidingCardView card = (SlidingCardView) content;
               ValueAnimator flipAnimator = card.flipAnimator;
               if (flipAnimator.isStarted()) {
                  flipAnimator.cancel();
               }
               // flipped is reset before flipping toward 1.
               card.flipped = false;
               flipAnimator.setFloatValues(card.progress, 1.0F);
               flipAnimator.setDuration(250L);
               flipAnimator.start();
            }
            return;
         }
         case 2:
            // Controls stay hidden during the animation and are shown again in onAnimationEnd.
            target.setControlsVisibility(4);
            return;
         case 3:
            target.setControlsVisibility(4);
            return;
         case 4: {
            View panel = target.panel;
            if (panel != null) {
               panel.setVisibility(0);
               // start the panel fully shifted off to the side
               View shiftedPanel = target.panel;
               // Before the panel is laid out, getWidth returns 0, so in that case it is not
               // shifted at all.
               shiftedPanel.setTranslationX(shiftedPanel.getWidth());
               shiftedPanel.scrollTo(shiftedPanel.getWidth(), 0);
            }
            return;
         }
         default: {
            // Reached by type 5 and any type other than 0 to 4.
            View icon = target.icon;
            if (icon != null) {
               icon.setVisibility(0);
            }
            return;
         }
      }
   }
}
