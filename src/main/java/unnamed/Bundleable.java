package unnamed;

/** Marks a value that can be saved to a Bundle (EmptyComponent, LabeledIndex). */
public interface Bundleable {
}
