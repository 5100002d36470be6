/*
 * Tests each camera capture result against one fixed timestamp through
 * CaptureTimestamps.hasTimestamp; on a match it calls callback.a(null) and returns true, otherwise
 * it returns false without calling back.
 */
package unnamed;

import android.hardware.camera2.TotalCaptureResult;

public final class TimestampCaptureMatcher implements CaptureCondition {
    public final qg callback;
    public final long timestamp;

    public TimestampCaptureMatcher(long timestamp, qg callback) {
        this.timestamp = timestamp;
        this.callback = callback;
    }

    @Override
    public final boolean matches(TotalCaptureResult result) {
        boolean hasTimestamp = CaptureTimestamps.hasTimestamp(result, this.timestamp);
        if (hasTimestamp) {
            this.callback.a(null);
            return true;
        }
        return false;
    }
}
