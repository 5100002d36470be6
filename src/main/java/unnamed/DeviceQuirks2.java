package unnamed;

import android.util.Pair;

import java.util.Collections;
import java.util.HashSet;

/**
 * Pair equality compares both strings exactly, so the manufacturer and model must match case for
 * case.
 */
public class DeviceQuirks2 implements DeviceQuirk {
    // Manufacturer and model pairs affected by this quirk.
    public static final HashSet quirkDevices = new HashSet(Collections.singletonList(Pair.create("SAMSUNG", "SM-G981U1")));
}
