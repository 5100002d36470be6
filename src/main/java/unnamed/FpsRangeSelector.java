/*
 * Picks the camera's target FPS range whose upper bound is 30 and whose lower bound is the lowest.
 * Bounds of 1000 or more are first divided by 1000.
 */
package unnamed;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;

public class FpsRangeSelector implements DeviceQuirk {

    /**
     * Null when the camera lists no ranges or none of them ends at 30.
     */
    public final Range fpsRange;

    public FpsRangeSelector(CameraCharacteristicsHolder cameraCharacteristicsHolder) {
        Range[] ranges = (Range[])cameraCharacteristicsHolder.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        Range<Integer> best = null;
        if (ranges != null && ranges.length != 0) {
            for (Range r : ranges) {
                // Each bound of 1000 or more is divided by 1000 using integer division, so [15000,
                // 30000] becomes [15, 30]; smaller bounds are kept as they are.
                Range<Integer> candidate = new Range<Integer>(((Integer)r.getLower()).intValue() >= 1000 ? (Integer)r.getLower() / 1000 : (Integer)r.getLower(), ((Integer)r.getUpper()).intValue() >= 1000 ? (Integer)r.getUpper() / 1000 : (Integer)r.getUpper());
                int upper = candidate.getUpper();
                // Only ranges ending at 30 count, and the lowest lower bound wins: [15, 30] beats
                // [30, 30], and on a tie the first range stays.
                if (upper == 30 && (best == null || candidate.getLower().intValue() < best.getLower().intValue())) {
                    best = candidate;
                }
            }
        }
        fpsRange = best;
    }
}
