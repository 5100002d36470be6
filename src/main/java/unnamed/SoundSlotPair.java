package unnamed;

/**
 * Holds two ConfigBase values that start as null.
 */
public final class SoundSlotPair {
    public ConfigBase first;
    public ConfigBase second;
}
