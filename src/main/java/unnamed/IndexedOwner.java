/*
 * Pairs a CallbackOwner with an int index, as a Callback.
 */
package unnamed;

public final class IndexedOwner implements Callback {
	public final int index;
	public final CallbackOwner owner;

	public IndexedOwner(CallbackOwner owner, int i) {
		this.index = i;
		this.owner = owner;
	}
}
