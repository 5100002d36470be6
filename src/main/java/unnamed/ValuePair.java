/*
 * Immutable pairing of two ViewHolderRef endpoints with a priority; the constructor records
 * whether both ends are the same object.
 */
package unnamed;

public final class ValuePair {
    public final ViewHolderRef start;
    public final ViewHolderRef end;
    public final int priority;
    public final boolean sameEndpoints;

    public ValuePair(ViewHolderRef start, ViewHolderRef end, int priority) {
        this.start = start;
        this.end = end;
        this.priority = priority;
        // Compares references, not equals().
        this.sameEndpoints = start == end;
    }
}
