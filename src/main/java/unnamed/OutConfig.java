/*
 * Immutable value that pairs two Edge objects with an input format code and an output format code,
 * with equals, hashCode and toString defined over those four fields.
 */
package unnamed;

public final class OutConfig {
    public final Edge imageEdge;
    public final Edge requestEdge;
    public final int inputFormat;
    public final int outputFormat;

    public OutConfig(Edge node, Edge node2, int i, int i2) {
        this.imageEdge = node;
        this.requestEdge = node2;
        this.inputFormat = i;
        this.outputFormat = i2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof OutConfig)) {
            return false;
        }
        OutConfig config = (OutConfig) obj;
        Edge node = config.imageEdge;
        // Both edges must be non-null, since equals and hashCode call methods on them. Two
        // instances match only when all four fields match.
        if (this.imageEdge.equals(node) && this.requestEdge.equals(config.requestEdge) && this.inputFormat == config.inputFormat && this.outputFormat == config.outputFormat) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes the same four fields that equals compares, multiplying by 1000003 between each, so
        // equal instances always hash equal.
        return ((((((this.imageEdge.hashCode() ^ 1000003) * 1000003) ^ this.requestEdge.hashCode()) * 1000003) ^ this.inputFormat) * 1000003) ^ this.outputFormat;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Out{imageEdge=");
        sb.append(this.imageEdge);
        sb.append(", requestEdge=");
        sb.append(this.requestEdge);
        sb.append(", inputFormat=");
        sb.append(this.inputFormat);
        sb.append(", outputFormat=");
        return ConversionUtils.appendIntAndString(sb, this.outputFormat, "}");
    }
}
