package unnamed;

/** Marks a class that describes a device-specific camera quirk. */
public interface DeviceQuirk {
}
