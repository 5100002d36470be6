/*
 * Carries a camera availability change to be run later; when run it calls the owner's callback
 * with the camera id, choosing the method by mode.
 */
package unnamed;

/**
 * Forwards a camera availability change to the owner's callback.
 */
public final class CameraCallbackRunnable implements Runnable {
    public final int mode;
    public final CameraCallbackHolder owner;
    public final String cameraId;

    public CameraCallbackRunnable(CameraCallbackHolder owner, String cameraId, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.cameraId = cameraId;
    }

    @Override
    public final void run() {
        switch (mode) {
            // Only mode 0 reports the camera unavailable; every other mode reports it available.
            case 0: owner.callback.onCameraUnavailable(cameraId); break;
            default: owner.callback.onCameraAvailable(cameraId); break;
        }
    }
}
