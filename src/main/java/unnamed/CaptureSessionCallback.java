/*
 * Receives camera capture session state callbacks and ignores them all: every override has an
 * empty body, so no session event changes any state or triggers any work.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

/**
 * The class and its overrides are final, so no subclass can attach behavior to these events.
 */
public final class CaptureSessionCallback extends CameraCaptureSession.StateCallback {

	public CaptureSessionCallback() {
	}

	@Override
	public final void onActive(CameraCaptureSession session) {
	}

	@Override
	public final void onCaptureQueueEmpty(CameraCaptureSession session) {
	}

	@Override
	public final void onClosed(CameraCaptureSession session) {
	}

	@Override
	public final void onConfigureFailed(CameraCaptureSession session) {
	}

	@Override
	public final void onConfigured(CameraCaptureSession session) {
	}

	@Override
	public final void onReady(CameraCaptureSession session) {
	}

	@Override
	public final void onSurfacePrepared(CameraCaptureSession session, Surface surface) {
	}
}
