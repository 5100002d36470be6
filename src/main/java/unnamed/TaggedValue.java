package unnamed;

/**
 * A value with an int tag (MivoTroUtil.DEFAULT_TAGGED_VALUE: tag 18, no value).
 */
public final class TaggedValue {
    public final int tag;
    public final Object value;

    public TaggedValue(int tag, Object value) {
        this.tag = tag;
        this.value = value;
    }
}
