/*
 * Holds static helpers that read and check options on an ei0 camera configuration. copyTargetList
 * copies one list option out of the configuration. validateResolutionConfig rejects combinations
 * of resolution settings that cannot be used together.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class CameraConfigs {
    public static final int NONE = 0;

    static {
        // Reading ei0.j in the static initializer forces ei0 to load along with this class. The
        // value itself is not used.
        ConfigOption configOption = ei0.j;
    }

    public static ArrayList copyTargetList(ei0 config) {
        // T returns the second argument, null, when the option is not set. The method then returns
        // null too.
        List list = (List) config.T(ei0.s, null);
        if (list != null) {
            // The list is copied, so changes the caller makes do not reach the configuration.
            return new ArrayList(list);
        }
        return null;
    }

    public static void validateResolutionConfig(ei0 config) {
        boolean flagSet = config.E();
        boolean valueSet = config.h() != null;
        // For example, if E() is true and h() returns a value, the call throws the first
        // exception. If t() is set along with either of them, it throws the second.
        if (flagSet && valueSet) {
            throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
        } else if (config.t() != null && (flagSet || valueSet)) {
            throw new IllegalArgumentException("Cannot use setTargetResolution or setTargetAspectRatio with setResolutionSelector on the same config.");
        }
    }
}
