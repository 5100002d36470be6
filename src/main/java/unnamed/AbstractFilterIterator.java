/*
 * Yields only the elements of an underlying iterator that pass a filter, keeping one accepted
 * element buffered in `next` between hasNext and next. hasNext runs a small state machine on
 * `state`: it either reports the buffered element, reports the end, or pulls from the source until
 * an element is accepted. next hands out the buffered element and resets the state. The fetch code
 * casts `this` to FilterIterator and reads its predicate, source iterator and mode, so it only
 * works when the instance is that subclass.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class AbstractFilterIterator extends ReadOnlyIterator {
    public Object next;
    public int state = 2;

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Resetting to 2 and nulling `next` empties the buffer, so the iterator keeps no reference
        // to an element it has already returned.
        state = 2;
        Object result = next;
        next = null;
        return result;
    }

    @Override
    public final boolean hasNext() {
        int current = state;
        // State 4 is only set while a fetch is running, so a nested hasNext call, for example from
        // inside the predicate, fails here instead of re-entering the loop.
        if (current == 4) {
            throw new IllegalStateException();
        }
        int zeroBased = MiscUtils.toZeroBased(current);
        if (zeroBased != 0) {
            if (zeroBased != 2) {
                // Marking the fetch as in progress before calling the filter is what lets the
                // check above catch re-entry.
                state = 4;
                FilterIterator filterIterator = (FilterIterator) this;
                Object found = null;
                Object filter = filterIterator.predicate;
                Iterator iterator = filterIterator.iterator;
                // Advance to the next element accepted by the filter, or mark the end.
                switch (filterIterator.mode) {
                    // Mode 0 keeps elements the ElementPredicate accepts; any other mode keeps
                    // elements contained in the IntersectionSet's second collection.
                    case 0 -> {
                        while (true) {
                            if (!iterator.hasNext()) {
                                // filterIterator is this same object, so this writes the field
                                // that the check after the switch reads.
                                filterIterator.state = 3;
                                break;
                            }
                            Object candidate = iterator.next();
                            if (((ElementPredicate) filter).apply(candidate)) {
                                found = candidate;
                                break;
                            }
                        }
                    }
                    default -> {
                        while (true) {
                            if (!iterator.hasNext()) {
                                filterIterator.state = 3;
                                break;
                            }
                            Object candidate = iterator.next();
                            if (((IntersectionSet) filter).second.contains(candidate)) {
                                found = candidate;
                                break;
                            }
                        }
                    }
                }
                // found stays null when the source ran out, so an exhausted iterator buffers
                // nothing.
                next = found;
                if (state == 3) {
                    return false;
                }
                state = 1;
                return true;
            }
            return false;
        }
        return true;
    }
}
