package unnamed;

import android.hardware.camera2.CameraCharacteristics;

public abstract class DynamicRangeProfiles2 {

    /**
     * Returns null when the camera reports no recommended ten-bit dynamic range profile.
     */
    public static DynamicRange getDynamicRangeProfile(CameraCharacteristicsHolder characteristics) {
        Long sDynamicProfile = characteristics.get(CameraCharacteristics.REQUEST_RECOMMENDED_TEN_BIT_DYNAMIC_RANGE_PROFILE);

        if (sDynamicProfile != null) {
            return DynamicRangeProfileFactory.fromLong(sDynamicProfile);
        }
        return null;
    }
}
