package unnamed;

import android.hardware.camera2.CameraManager;

/** Holds the camera availability callback that CameraCallbackRunnable forwards to. */
public final class CameraCallbackHolder {
    public final CameraManager.AvailabilityCallback callback;

    public CameraCallbackHolder(CameraManager.AvailabilityCallback callback) {
        this.callback = callback;
    }
}
