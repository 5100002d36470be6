/*
 * Wraps an iterator and maps each element through transform as next returns it, while hasNext and
 * remove pass straight through.
 */
package unnamed;

import java.util.Iterator;

public abstract class TransformingIterator implements Iterator {

    public final Iterator delegate;

    public TransformingIterator(Iterator iterator) {
        // A null iterator fails with NullPointerException.
        iterator.getClass();
        delegate = iterator;
    }

    public abstract Object transform(Object arg);

    public final boolean hasNext() {
        return delegate.hasNext();
    }

    public final Object next() {
        Object trans = transform(delegate.next());
        return trans;
    }

    public final void remove() {
        delegate.remove();
    }

}
