/*
 * A test applied to each complete camera2 capture result; implementations return true when that
 * result matches.
 */
package unnamed;

import android.hardware.camera2.TotalCaptureResult;

public interface CaptureCondition {
    boolean matches(TotalCaptureResult totalCaptureResult);
}
