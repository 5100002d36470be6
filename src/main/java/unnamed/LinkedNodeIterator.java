/*
 * Walks ea1 nodes through their N links, starting at head.L. atStart is true before the first call
 * to next. When a gets the current node, current moves to that node's O link, and a null O puts
 * the iterator back at the start, so next begins again at head.L.
 */
package unnamed;

import java.util.Iterator;

public final class LinkedNodeIterator extends ha1 implements Iterator {
    public final ia1 head;
    public ea1 current;
    public boolean atStart = true;

    public LinkedNodeIterator(ia1 map) {
        this.head = map;
    }

    @Override
    public final void a(ea1 checksSupportedBy) {
        if (checksSupportedBy == this.current) {
            ea1 exampleProgression = this.current;
            this.current = exampleProgression.O;
            this.atStart = this.current == null;
        }
    }

    @Override
    public final boolean hasNext() {
        if (this.atStart) {
            return this.head.L != null;
        }
        // Once next has returned null, current is null and hasNext stays false.
        return this.current != null && this.current.N != null;
    }

    @Override
    public final Object next() {
        if (this.atStart) {
            this.atStart = false;
            this.current = this.head.L;
        } else {
            // next does not check hasNext; past the end it returns null instead of throwing.
            this.current = this.current != null ? this.current.N : null;
        }
        return this.current;
    }
}
