package unnamed;

/**
 * A text record (tag 0x05) of an index file: raw holds the bytes until the charset is known, text
 * the decoded value.
 */
public final class DataBlock {
    public String text;
    public byte[] raw;
}
