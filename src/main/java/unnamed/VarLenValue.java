package unnamed;

/**
 * A MIDI variable-length quantity and the offset of the first byte after it.
 */
public final class VarLenValue {
    public final long value;
    public final int nextOffset;

    public VarLenValue(long value, int nextOffset) {
        this.value = value;
        this.nextOffset = nextOffset;
    }
}
