package unnamed;

/** What a TypedIndex points into. */
public interface IndexTarget {
}
