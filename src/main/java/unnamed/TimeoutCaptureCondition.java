/*
 * Matches a camera2 capture result once sensor time has run past a timeout from the first
 * timestamped result, or when the result passes a state filter. The callback is invoked with null
 * on timeout, and with the result on a filter match, before true is returned.
 */
package unnamed;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

public final class TimeoutCaptureCondition implements CaptureCondition {
    public final ResultFuture pendingTimer;
    public final long timeoutNanos;
    public final ResultFilter filter;
    public qg callback;
    /**
     * Set once, from the first result that carries a sensor timestamp; it is volatile so other
     * threads see it.
     */
    public volatile Long firstTimestamp = null;

    public TimeoutCaptureCondition(long timeoutNanos, StateFilter filter) {
        this.pendingTimer = FileSaveCallback.newFuture(new EventCallback(3, this));
        this.timeoutNanos = timeoutNanos;
        this.filter = filter;
    }

    @Override
    public final boolean matches(TotalCaptureResult result) {
        Long timestamp = (Long) result.get(CaptureResult.SENSOR_TIMESTAMP);
        if (timestamp != null) {
            if (this.firstTimestamp == null) {
                this.firstTimestamp = timestamp;
            }
        }

        Long first = this.firstTimestamp;
        // A timeout of 0 disables this check. For example, a timeout of 1000000000 ns with first
        // 5000000000 and current 6200000000 gives a 1200000000 ns gap, so it times out.
        if (0L != this.timeoutNanos && first != null && timestamp != null && timestamp - first > this.timeoutNanos) {
            this.callback.a(null);
            ByteUtil.log("Camera2CapturePipeline");
            return true;
        }

        if (this.filter != null) {
            boolean conditionSatisfied;
            // Filter kind 1 calls CaptureResults.check with false, and any other kind with true.
            switch (((StateFilter) this.filter).kind) {
                case 1:
                    int waitStage = CaptureWaitStage.stage;
                    conditionSatisfied = CaptureResults.check(result, false);
                    break;
                case 0:
                default:
                    int checkStage = CaptureCheckStage.stage;
                    conditionSatisfied = CaptureResults.check(result, true);
                    break;
            }
            if (!conditionSatisfied) {
                return false;
            }
        }

        this.callback.a(result);
        return true;
    }
}
