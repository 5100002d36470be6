/*
 * Requests window insets for a view the first time it attaches to a window, and removes itself
 * first so later attaches do nothing.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class AttachStateRemover implements View.OnAttachStateChangeListener {
  public AttachStateRemover() {}

  @Override
  public void onViewAttachedToWindow(View v) {
    v.removeOnAttachStateChangeListener(this);
    ViewCompat.requestApplyInsets(v);
  }

  @Override
  public void onViewDetachedFromWindow(View v) {}
}
