package unnamed;

/**
 * A named equalizer preset: one gain in dB for each of the ten bands.
 */
public final class EqPreset {
    public final String name;
    public final float[] gains;

    public EqPreset(String name, float[] gains) {
        this.name = name;
        this.gains = gains;
    }
}
