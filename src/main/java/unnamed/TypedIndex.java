package unnamed;

/**
 * Immutable pair of an IndexTarget and an int index.
 */
public final class TypedIndex {
	public final IndexTarget target;
	public final int index;

	public TypedIndex(IndexTarget target, int i) {
		this.target = target;
		this.index = i;
	}
}
