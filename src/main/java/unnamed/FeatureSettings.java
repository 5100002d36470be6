/*
 * Immutable value pairing a camera mode with a required maximum bit depth, compared, hashed and
 * printed by both fields.
 */
package unnamed;

public final class FeatureSettings {
    public final int cameraMode;
    public final int requiredMaxBitDepth;

    public FeatureSettings(final int cameraMode, final int requiredMaxBitDepth) {
        this.cameraMode = cameraMode;
        this.requiredMaxBitDepth = requiredMaxBitDepth;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof FeatureSettings) {
            final FeatureSettings that = (FeatureSettings)o;
            return this.cameraMode == that.cameraMode && this.requiredMaxBitDepth == that.requiredMaxBitDepth;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes cameraMode with a constant, multiplies by 1000003 (wrapping on int overflow), then
        // XORs in the bit depth. Objects equal under equals therefore always hash alike.
        int hash = (this.cameraMode ^ 0xF4243) * 1000003;
        hash ^= this.requiredMaxBitDepth;
        return hash;
    }

    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder("FeatureSettings{cameraMode=");
        b.append(this.cameraMode);
        b.append(", requiredMaxBitDepth=");
        // The helper receives the builder, the depth and the closing brace, and returns the
        // finished string.
        return ConversionUtils.appendIntAndString(b, this.requiredMaxBitDepth, "}");
    }
}
