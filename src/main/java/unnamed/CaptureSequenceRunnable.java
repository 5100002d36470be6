/*
 * Captures a camera session, a sequence id and a frame number, so that run can later pass them on
 * to host.a.onCaptureSequenceCompleted.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;

public final class CaptureSequenceRunnable implements Runnable {
    public final hj host;
    public final CameraCaptureSession session;
    public final int sequenceId;
    public final long frameNumber;

    public CaptureSequenceRunnable(hj host, CameraCaptureSession cameraCaptureSession, int i, long j) {
        this.host = host;
        this.session = cameraCaptureSession;
        this.sequenceId = i;
        this.frameNumber = j;
    }

    @Override
    public final void run() {
        // Each run calls the callback again with the same values.
        this.host.a.onCaptureSequenceCompleted(this.session, this.sequenceId, this.frameNumber);
    }
}
