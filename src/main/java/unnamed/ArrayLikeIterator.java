/*
 * Iterates by index over a source chosen by the subclass's O and P fields, reading and removing
 * through that source. next and remove depend on the object also being an IndexedIterator, because
 * both cast this to it. position is the index next reads, and size is the count still reachable.
 * The canRemove flag allows one remove per next.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class ArrayLikeIterator implements Iterator {
    public boolean canRemove;
    public int position;
    public int size;

    public ArrayLikeIterator(int size) {
        this.size = size;
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            // The index is read before position advances, so the first call returns element 0.
            int index = this.position;
            IndexedIterator self = (IndexedIterator) this;
            Object element;
            // Modes 0 and 1 read from the map by index, any other mode reads the backing array
            switch (self.O) {
                case 0:
                    element = ((AnimatorSet2) self.P).h(index);
                    break;
                case 1:
                    element = ((AnimatorSet2) self.P).j(index);
                    break;
                default:
                    element = ((ArraySource) self.P).M[index];
                    break;
            }
            // canRemove is set only after a successful read, so remove cannot run before the first
            // next.
            this.position++;
            this.canRemove = true;
            return element;
        }
        throw new NoSuchElementException();
    }

    @Override
    public final boolean hasNext() {
        return this.position < this.size;
    }

    @Override
    public final void remove() {
        if (this.canRemove) {
            // Stepping position back to the removed index makes the following next read that same
            // index again instead of skipping one.
            int index = this.position - 1;
            this.position = index;
            IndexedIterator self = (IndexedIterator) this;
            // Modes 0 and 1 both call i; only the array mode uses e.
            switch (self.O) {
                case 0:
                    ((AnimatorSet2) self.P).i(index);
                    break;
                case 1:
                    ((AnimatorSet2) self.P).i(index);
                    break;
                default:
                    ((ArraySource) self.P).e(index);
                    break;
            }
            // size drops with position, so hasNext keeps comparing against the shrunken count.
            // Clearing canRemove makes a second remove in a row throw IllegalStateException.
            this.size--;
            this.canRemove = false;
            return;
        }
        throw new IllegalStateException();
    }
}
