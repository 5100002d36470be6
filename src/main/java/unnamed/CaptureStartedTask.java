/*
 * Wraps one capture-started notification as a Runnable: the constructor freezes the session,
 * request, timestamp and frame number, and run() later hands exactly those values to the owner's
 * callback, so the notification can be delivered on whatever thread runs the task.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

public final class CaptureStartedTask implements Runnable {
	   public final CaptureCallbackExecutor owner;
	   public final CameraCaptureSession session;
	   public final CaptureRequest request;
	   public final long timestamp;
	   public final long frameNumber;

	   public CaptureStartedTask(CaptureCallbackExecutor owner, CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
	      this.owner = owner;
	      this.session = session;
	      this.request = request;
	      this.timestamp = timestamp;
	      this.frameNumber = frameNumber;
	   }

	   @Override
	   public final void run() {
	      CameraCaptureSession session = this.session;
	      CaptureRequest request = this.request;
	      long timestamp = this.timestamp;
	      long frameNumber = this.frameNumber;
	      // The owner's callback field is read when the task runs, not when it is built, so the
	      // callback current at run time receives the call.
	      this.owner.callback.onCaptureStarted(session, request, timestamp, frameNumber);
	   }
}
