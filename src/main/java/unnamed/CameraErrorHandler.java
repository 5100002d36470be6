/*
 * Handles the outcome of an asynchronous camera session configuration for one CameraImpl. On
 * failure, a surface-closed error is routed to the first error listener of the attached session
 * config that contains that surface, and the call is posted on the main-thread executor.
 * Cancellation is only logged. Any other error records a CameraStateError while the camera is in
 * state 4, and access and timeout errors are also logged. On success, the camera moves from state
 * 4 to state 5 only when the capture session's state is 2.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

public final class CameraErrorHandler implements FutureResultCallback {
    public final CameraImpl camera;

    public CameraErrorHandler(CameraImpl cameraImpl) {
        this.camera = cameraImpl;
    }

    @Override
    public final void onFailure(Throwable error) {
        SessionConfig matchingConfig;
        // Surface-closed errors skip this block and are handled after it, so they never change the
        // camera state.
        if (!(error instanceof SurfaceClosedException)) {
            if (error instanceof CancellationException) {
                this.camera.debugLog("Unable to configure camera cancelled");
                return;
            }
            // Only while the camera is in state 4 is the failure recorded as an error with code 4;
            // in any other state the state is left untouched.
            if (this.camera.state == 4) {
                this.camera.updateState(4, new CameraStateError(4, error), true);
            }
            if (error instanceof CameraAccessException) {
                this.camera.debugLog("Unable to configure camera due to " + error.getMessage());
                return;
            }
            if (error instanceof TimeoutException) {
                ByteUtil.logWarning("Camera2CameraImpl", "Unable to configure camera " + this.camera.cameraInfo.cameraId + ", timeout!");
                return;
            }
            // Errors of any other type end here, after the possible state update, without being
            // logged.
            return;
        }
        CameraImpl cameraImpl = this.camera;
        DeferredSurface closedSurface = ((SurfaceClosedException) error).surface;
        // The search stops at the first attached config whose surfaces include the closed one; if
        // none does, matchingConfig stays null and nothing is posted.
        Iterator iterator = cameraImpl.attachState.getAttachedConfigs().iterator();
        // Find the session config that owns the closed surface.
        while (true) {
            if (!iterator.hasNext()) {
                matchingConfig = null;
                break;
            }
            SessionConfig config = (SessionConfig) iterator.next();
            if (config.getSurfaces().contains(closedSurface)) {
                matchingConfig = config;
                break;
            }
        }
        if (matchingConfig != null) {
            CallbackExecutor executor = ViewDragCallback.mainThreadExecutor();
            List listeners = matchingConfig.errorListeners;
            // Only the first listener is notified; with an empty list the error is dropped.
            if (!listeners.isEmpty()) {
                SessionErrorListener listener = (SessionErrorListener) listeners.get(0);
                new Throwable();
                cameraImpl.debugLog("Posting surface closed");
                // The task carries code 7 and the matching config, and it runs on the main-thread
                // executor rather than on the calling thread.
                executor.execute(new ListenerTask(listener, 7, matchingConfig));
            }
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        Void result = (Void) obj;
        CameraImpl cameraImpl = this.camera;
        // Both checks are needed: a success that arrives while the session or the camera is in any
        // other state is ignored.
        if (cameraImpl.captureSession.state == 2 && cameraImpl.state == 4) {
            this.camera.setState(5);
        }
    }
}
