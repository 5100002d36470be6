/*
 * Tracks one animation of an ActionBarContextView. onAnimationStart calls ActionBarContextView.a
 * and clears the cancel flag, and onAnimationCancel sets that flag. onAnimationEnd runs only when
 * the animation was not cancelled: it sets the view's Q field to null and passes finalVisibility
 * to ActionBarContextView.b.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

public final class AnimatorEndListener implements ViewAnimationListener {

  public boolean cancelled;
  /**
   * Never assigned in this class, so the caller sets it before the animation ends; it is the value
   * handed to b.
   */
  public int finalVisibility;

  public final ActionBarContextView contextView;

  public AnimatorEndListener(final ActionBarContextView actionBarContextView) {
    this.contextView = actionBarContextView;
    cancelled = false;
  }

  @Override
  public void onAnimationEnd() {
    if (cancelled) {
      return;
    }
    contextView.Q = null;
    ActionBarContextView.b(contextView, finalVisibility);
  }

  @Override
  public void onAnimationCancel(final View view) {
    cancelled = true;
  }

  @Override
  public void onAnimationStart() {
    ActionBarContextView.a(contextView);
    cancelled = false;
  }
}
