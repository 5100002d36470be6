/*
 * Controls zoom through camera2's CONTROL_ZOOM_RATIO. The supported range is read once from the
 * camera characteristics and serves as the min and max zoom. The current ratio, which is 1.0 at
 * start and after reset, is written into each request builder passed to applyRequest.
 */
package unnamed;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Range;

public final class ZoomRatioController implements ZoomController {
    public final Range<Float> zoomRange;
    public float zoomRatio = 1.0f;

    @SuppressWarnings("unchecked")
    public ZoomRatioController(CameraCharacteristicsHolder characteristicsHolder) {
        zoomRange = (Range<Float>) characteristicsHolder.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
    }

    @Override
    public final void applyRequest(CaptureRequestBuilder builder) {
        builder.set(CaptureRequest.CONTROL_ZOOM_RATIO, zoomRatio);
    }

    /**
     * Capture results are ignored, so zoomRatio changes only through this object's own fields and
     * reset.
     */
    @Override
    public final void onCaptureCompleted(TotalCaptureResult result) {
    }

    @Override
    public final float getMinZoom() {
        return zoomRange.getLower();
    }

    @Override
    public final float getMaxZoom() {
        return zoomRange.getUpper();
    }

    @Override
    public final void reset() {
        zoomRatio = 1.0f;
    }
}
