/*
 * Forwards the two request calls it overrides from TaskOwner to the stored session, cast to
 * CameraCaptureSession. setSingleRepeatingRequest catches any Throwable and rethrows it unchanged
 * through sneakyThrow, so a CameraAccessException leaves without a throws clause, while
 * captureBurstRequests declares it.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class CameraSessionWrapper extends TaskOwner {
    public CameraSessionWrapper(CameraCaptureSession session, SessionParams params) {
        super(session, params);
    }

    @Override
    public final int setSingleRepeatingRequest(
            CaptureRequest captureRequest,
            Executor executor,
            CameraCaptureSession.CaptureCallback captureCallback
    ) {

        try {
            return ((CameraCaptureSession) session).setSingleRepeatingRequest(
                    captureRequest,
                    executor,
                    captureCallback
            );
        }

        catch (Throwable thrown) {
            // sneakyThrow never returns; the outer throw only gives the compiler a statement that
            // ends the method.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final int captureBurstRequests(
            ArrayList requests,
            Executor executor,
            CaptureCallbackWrapper callback
    ) throws CameraAccessException {

        return ((CameraCaptureSession) session).captureBurstRequests(
                requests,
                executor,
                callback
        );
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure turns the cast into a no-op, so the original Throwable is thrown with its real
        // type.
        throw (T) thrown;
    }
}
