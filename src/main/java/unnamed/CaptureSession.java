/*
 * Declares a session that exposes bounds and can swap its renderer and listener, set orientation
 * and be released; FACTORY is a shared BaseSettings(18).
 */
package unnamed;

import android.graphics.Rect;

public interface CaptureSession {
  BaseSettings FACTORY = new BaseSettings(18);

  abstract Rect getBounds();

  abstract CameraRenderer getRenderer();

  abstract void release();

  abstract void setListener(CameraListener oldListener);

  abstract void setOrientation(int i);

  abstract void setRenderer(CameraRenderer cameraRenderer);
}
