/*
 * Iterates a source by index from 0 up to size, reading a map's keys (kind 0), its values (kind 1)
 * or a set's item array (any other kind) through the CollectionIterator subclass's fields. remove
 * deletes the element last returned and steps both index and size back. This lets iteration
 * continue without skipping the element that shifts into the freed slot.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class IndexedIterator implements Iterator {

    /**
     * Fixed at construction and lowered only by remove; other changes to the source are not
     * reflected.
     */
    public int size;

    public int index;

    /**
     * Set by next and cleared by remove, so remove works at most once per next.
     */
    public boolean canRemove;

    public IndexedIterator(int i) {
        size = i;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int i = index;
        // The concrete iterator's kind selects keys, values or set items
        CollectionIterator iterator = (CollectionIterator) this;
        int kind = iterator.kind;
        Object source = iterator.source;
        Object obj;
        switch (kind) {
            case 0:
                obj = ((IndexedMap) source).keyAt(i);
                break;
            case 1:
                obj = ((IndexedMap) source).valueAt(i);
                break;
            default:
                obj = ((IndexedSet) source).items[i];
                break;
        }
        index++;
        canRemove = true;
        return obj;
    }

    @Override
    public final boolean hasNext() {
        return index < size;
    }

    @Override
    public final void remove() {
        if (!canRemove) {
            throw new IllegalStateException();
        }
        int i = index - 1;
        index = i;
        CollectionIterator iterator = (CollectionIterator) this;
        int kind = iterator.kind;
        Object source = iterator.source;
        switch (kind) {
            case 0:
                ((IndexedMap) source).removeAt(i);
                break;
            case 1:
                ((IndexedMap) source).removeAt(i);
                break;
            default:
                ((IndexedSet) source).removeAt(i);
                break;
        }
        size--;
        canRemove = false;
    }
}
