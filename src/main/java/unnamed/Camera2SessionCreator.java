/*
 * Opens a camera capture session on the wrapped device from a session request, unwrapping its
 * platform SessionConfiguration and rethrowing camera access failures as CameraException.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.SessionConfiguration;

public final class Camera2SessionCreator extends CameraDeviceWrapper {

    public Camera2SessionCreator(CameraDevice device, CameraCallback callback) {
        super(device, callback);
    }

    @Override
    public void createSession(SessionRequest2 params) throws CameraException {
        // The cast throws ClassCastException if the request wraps anything other than a
        // SessionConfiguration.
        SessionConfiguration config = (SessionConfiguration) params.impl.unwrap();
        // null check
        config.getClass();
        try {
            ((CameraDevice) cameraDevice).createCaptureSession(config);
        } catch (CameraAccessException e) {
            throw CameraException.wrap(e);
        }
    }
}
