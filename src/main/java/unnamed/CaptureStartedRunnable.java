/*
 * Holds the arguments of a capture-started event so that the call to
 * owner.callback.onCaptureStarted can be deferred and run as a Runnable with the same session,
 * request, frame number and timestamp.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

public final class CaptureStartedRunnable implements Runnable {
  public final CaptureHost owner;
  public final CameraCaptureSession session;
  public final CaptureRequest request;
  public final long frameNumber;
  public final long timestamp;

  public CaptureStartedRunnable(
      CaptureHost owner,
      CameraCaptureSession session,
      CaptureRequest request,
      long frameNumber,
      long timestamp) {
    this.owner = owner;
    this.session = session;
    this.request = request;
    this.frameNumber = frameNumber;
    this.timestamp = timestamp;
  }

  @Override
  public final void run() {
    // owner.callback is read when run() executes, not when the runnable was built.
    owner.callback.onCaptureStarted(session, request, frameNumber, timestamp);
  }
}
