/*
 * Two static fixed-size lists of lowercase device model strings, holding one entry and two
 * entries.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public class DeviceQuirks implements iu1 {
    public static final List itelModels = Arrays.asList(new String[]{"itel w6004"});

    public static final List samsungJ7Models = Arrays.asList(new String[]{"sm-j700f", "sm-j710f"});
}
