/*
 * Static helper that asks a camera device for a reprocess request builder seeded from a finished
 * capture result, letting CameraAccessException pass to the caller.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

public abstract class CameraRequests {

    public static CaptureRequest.Builder createReprocessRequest(
            CameraDevice device,
            TotalCaptureResult result
    ) throws CameraAccessException {

        return device.createReprocessCaptureRequest(result);
    }
}
