/*
 * Mutable holder for state, payload, offset and length; both constructors leave every field zero
 * or null.
 */
package unnamed;

public final class Slot {
    public int state;
    public Object payload;
    public int offset;
    public int length;

    public Slot() {
        state = 0;
    }

    public Slot(int value) {}
}
