package unnamed;

/**
 * How well the detector followed an 8 second slide or check: the followed share of the sung
 * frames, octave jumps a second, and the low and high ends (MIDI, 5th and 95th percentiles).
 */
public final class FollowStats {
    public float followed;
    public float octaveJumpsPerSecond;
    public float lowNote;
    public float highNote;
}
