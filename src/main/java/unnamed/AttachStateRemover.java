package unnamed;

import android.view.View;

public final class AttachStateRemover implements View.OnAttachStateChangeListener {
  public AttachStateRemover() {}

  /**
   * Removes itself first, so the work runs on the first attach only.
   */
  @Override
  public void onViewAttachedToWindow(View v) {
    v.removeOnAttachStateChangeListener(this);
    ViewTransitionCache.handleAttached(v);
  }

  @Override
  public void onViewDetachedFromWindow(View v) {}
}
