/*
 * Adapts the platform's InputContentInfo to the InputContentHandle interface, and each method
 * forwards to the wrapped instance.
 */
package unnamed;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentWrapper implements InputContentHandle {
  public final InputContentInfo info;

  public InputContentWrapper(Uri contentUri, ClipDescription description,
      Uri linkUri) {
    info = new InputContentInfo(contentUri, description, linkUri);
  }

  /**
   * The cast throws ClassCastException if the object is not an InputContentInfo.
   */
  public InputContentWrapper(Object info) {
    this.info = (InputContentInfo) info;
  }

  @Override
  public final void requestPermission() {
    info.requestPermission();
  }

  @Override
  public final Uri getContentUri() {
    return info.getContentUri();
  }

  @Override
  public final ClipDescription getDescription() {
    return info.getDescription();
  }

  @Override
  public final Uri getLinkUri() {
    return info.getLinkUri();
  }

  @Override
  public final Object getInputContentInfo() {
    return info;
  }
}
