/*
 * Delivers one CameraCaptureSession state callback to the forwarder's delegate as a Runnable, so
 * the call can be posted to an executor or thread. The action code picks which callback is made.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;

public final class SessionCallbackRunnable implements Runnable {
    public final int action;
    public final ForwardingSessionCallback forwarder;
    public final CameraCaptureSession session;

    public SessionCallbackRunnable(ForwardingSessionCallback forwardingSessionCallback, CameraCaptureSession cameraCaptureSession, int i) {
        this.action = i;
        this.forwarder = forwardingSessionCallback;
        this.session = cameraCaptureSession;
    }

    @Override
    public final void run() {
        // Codes: 0 configured, 1 closed, 2 capture queue empty through the compat helper, 3
        // active, 4 configure failed; any other value means ready.
        switch (this.action) {
            case 0:
                this.forwarder.delegate.onConfigured(this.session);
                return;
            case 1:
                this.forwarder.delegate.onClosed(this.session);
                return;
            case 2:
                SessionCallbackCompat.onCaptureQueueEmpty(this.forwarder.delegate, this.session);
                return;
            case 3:
                this.forwarder.delegate.onActive(this.session);
                return;
            case 4:
                this.forwarder.delegate.onConfigureFailed(this.session);
                return;
            default:
                this.forwarder.delegate.onReady(this.session);
                return;
        }
    }
}
