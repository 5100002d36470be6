/*
 * Moves each camera2 capture callback off the thread that delivers it: every override packs its
 * arguments into a Runnable and hands it to the stored executor, so the work runs wherever and in
 * whatever order that executor chooses. Progressed, completed and failed events all go through
 * ImageCaptureTask, told apart only by its final int argument. Started and sequence-completed
 * events use their own task classes, and aborted and buffer-lost events are lambdas that call the
 * wrapped callback directly.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.view.Surface;

import java.util.concurrent.Executor;

/** Forwards every capture callback to the wrapped callback on the given executor. */
public final class CaptureCallbackExecutor extends CameraCaptureSession.CaptureCallback {

    /**
     * Decides the thread each forwarded event runs on; a single-threaded executor would run the
     * events in the order they arrived.
     */
    public final Executor executor;
    public final CameraCaptureSession.CaptureCallback callback;

    public CaptureCallbackExecutor(Executor executor, CameraCaptureSession.CaptureCallback callback) {
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public final void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult result) {
        // Each task is given this wrapper, from which the public callback field is reachable.
        this.executor.execute(new ImageCaptureTask(this, session, request, result, 1));
    }

    @Override
    public final void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        this.executor.execute(new ImageCaptureTask(this, session, request, failure, 3));
    }

    @Override
    public final void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long frameNumber, long timestamp) {
        this.executor.execute(new CaptureStartedTask(this, session, request, frameNumber, timestamp));
    }

    @Override
    public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        this.executor.execute(new ImageCaptureTask(this, session, request, result, 2));
    }

    @Override
    public final void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
        // The lambda captures the arguments, so the later call sees the same session and sequence
        // id.
        this.executor.execute(() -> callback.onCaptureSequenceAborted(session, sequenceId));
    }

    @Override
    public final void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
        this.executor.execute(new CaptureSequenceCompletedRunnable(this, session, sequenceId, frameNumber));
    }

    @Override
    public final void onCaptureBufferLost(CameraCaptureSession session, CaptureRequest request, Surface target, long frameNumber) {
        this.executor.execute(() -> callback.onCaptureBufferLost(session, request, target, frameNumber));
    }
}
