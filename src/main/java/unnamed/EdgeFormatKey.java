/*
 * Value key made of an edge and two int formats: equals and hashCode use all three fields, so it
 * can serve as a key in hash maps and sets.
 */
package unnamed;

public final class EdgeFormatKey {

    public final t30 edge;
    public final int inputFormat;
    public final int outputFormat;

    public EdgeFormatKey(t30 edge, int inputFormat, int outputFormat) {
        this.edge = edge;
        this.inputFormat = inputFormat;
        this.outputFormat = outputFormat;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof EdgeFormatKey)) {
            return false;
        }
        EdgeFormatKey other = (EdgeFormatKey) obj;
        // edge must be non-null, since edge.equals and edge.hashCode are called on it without a
        // check.
        return edge.equals(other.edge)
                && inputFormat == other.inputFormat
                && outputFormat == other.outputFormat;
    }

    @Override
    public int hashCode() {
        // Each step XORs one field into the hash and multiplies by 1000003, so order matters:
        // (edge, 1, 2) and (edge, 2, 1) usually hash differently.
        int hash = 1000003;
        hash ^= edge.hashCode();
        hash *= 1000003;
        hash ^= inputFormat;
        hash *= 1000003;
        hash ^= outputFormat;
        return hash;
    }

    @Override
    public String toString() {
        return "In{" +
                "edge=" + edge +
                ", inputFormat=" + inputFormat +
                ", outputFormat=" + outputFormat +
                '}';
    }
}
