/*
 * Holds the arguments of a capture-sequence-completed event so the owner's callback can receive
 * them later, when an executor runs this task.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;

public final class CaptureSequenceCompletedRunnable implements Runnable {
    public final long frameNumber;
    public final CaptureCallbackExecutor owner;
    public final CameraCaptureSession session;
    public final int sequenceId;

    public CaptureSequenceCompletedRunnable(CaptureCallbackExecutor captureCallbackExecutor, CameraCaptureSession cameraCaptureSession, int sequenceId, long frameNumber) {
        this.owner = captureCallbackExecutor;
        this.session = cameraCaptureSession;
        this.sequenceId = sequenceId;
        this.frameNumber = frameNumber;
    }

    @Override
    public final void run() {
        // The owner's callback is read when the task runs, not when it is built.
        this.owner.callback.onCaptureSequenceCompleted(this.session, this.sequenceId, this.frameNumber);
    }
}
