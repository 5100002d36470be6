/*
 * A SequenceReader that also carries a SequenceContext, which is fixed at construction.
 */
package unnamed;

public final class ContextualSequence extends SequenceReader {
    public final SequenceContext context;

    public ContextualSequence(SequenceContext sequenceContext, ReaderSource readerSource, CharSequence charSequence) {
        super(readerSource, charSequence);
        this.context = sequenceContext;
    }
}
