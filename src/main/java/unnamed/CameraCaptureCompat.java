/*
 * Forwards a surface-prepared notification for one surface of a session straight to the given
 * CameraCaptureSession.StateCallback.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

public abstract class CameraCaptureCompat {
    public static void notifySurfacePrepared(final CameraCaptureSession.StateCallback callback, final CameraCaptureSession session, final Surface surface) {
        callback.onSurfacePrepared(session, surface);
    }
}
