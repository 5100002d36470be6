/*
 * Publishes DENYLIST, a mutable set of three device name strings.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;

public final class CameraQuirks implements DeviceQuirk {
    public static final HashSet<String> DENYLIST = new HashSet<String>(
        Arrays.asList("heroqltevzw", "heroqltetmo", "k61v1_basic_ref"));
}
