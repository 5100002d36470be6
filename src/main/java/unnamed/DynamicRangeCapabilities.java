/*
 * Queries camera2 dynamic-range profiles: the platform object, the profiles for one range, and all
 * available ones.
 */
package unnamed;

import android.hardware.camera2.params.DynamicRangeProfiles;

import java.util.Set;

public interface DynamicRangeCapabilities {
    DynamicRangeProfiles getDynamicRangeProfiles();

    Set getSupportedProfiles(DynamicRangeSpec dynamicRange);

    Set getAvailableProfiles();
}
