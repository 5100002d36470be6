/*
 * Opens a camera2 capture session on the held CameraDevice from a session request.
 * configureSession first validates the request, then wraps the request's state callback with its
 * executor, converts its output configurations into the native list, and takes the handler from
 * the held CameraCallback. From these it picks one of three session kinds. A CameraAccessException
 * from the device is rethrown as CameraException.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.InputConfiguration;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Objects;

public class CameraSessionCreator extends RequestHolder {
    @Override
    public void configureSession(SessionRequest2 request) throws CameraException {
        RequestHolder.validateRequest((CameraDevice) device, request);
        SessionSettings settings = request.settings;
        SessionStateCallbackWrapper stateCallback = new SessionStateCallbackWrapper(settings.getExecutor(), settings.getStateCallback());
        ArrayList nativeOutputs = RequestHolder.toNativeOutputs(settings.getOutputConfigurations());
        CameraCallback cameraCallback = (CameraCallback) callback;
        InputConfigWrapper config = settings.getInputConfiguration();
        Handler handler = cameraCallback.handler;
        try {
            // A non-null input configuration takes precedence over the session type, so a
            // reprocessable session is created even when the type is 1. Without one, type 1
            // selects a constrained high-speed session and any other type a regular session.
            if (config != null) {
                InputConfiguration inputConf = config.impl.inputConfiguration;
                // Fails with NullPointerException before the device call if the wrapper holds no
                // InputConfiguration.
                Objects.requireNonNull(inputConf);
                ((CameraDevice) device).createReprocessableCaptureSession(inputConf, nativeOutputs, stateCallback, handler);
            } else if (settings.getSessionType() == 1) {
                ((CameraDevice) device).createConstrainedHighSpeedCaptureSession(nativeOutputs, stateCallback, handler);
            } else {
                ((CameraDevice) device).createCaptureSession(nativeOutputs, stateCallback, handler);
            }
        } catch (CameraAccessException e) {
            throw new CameraException(e);
        }
    }

    public CameraSessionCreator(CameraDevice device, CameraCallback callback) {
        super(device, callback);
    }
}
