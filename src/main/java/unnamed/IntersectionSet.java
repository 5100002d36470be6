/*
 * Exposes the elements common to two sets as a view. Each query is answered from both backing sets
 * at call time, so later changes to either set show through.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public final class IntersectionSet extends AbstractSetBase {
    public final Set firstSet;
    public final Set secondSet;

    public IntersectionSet(SetSource set, SetSource set2) {
        this.firstSet = set;
        this.secondSet = set2;
    }

    @Override
    public final boolean contains(Object obj) {
        return this.firstSet.contains(obj) && this.secondSet.contains(obj);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        return this.firstSet.containsAll(collection) && this.secondSet.containsAll(collection);
    }

    @Override
    public final boolean isEmpty() {
        // The intersection is empty exactly when the sets share no element, and disjoint answers
        // that without counting as size does.
        return Collections.disjoint(this.secondSet, this.firstSet);
    }

    @Override
    public final Iterator iterator() {
        return new SetIterator(this);
    }

    @Override
    public final int size() {
        // Walks firstSet and counts the members also in secondSet; for example, {1,2,3} and
        // {2,3,4} give 2.
        int length = 0;
        for (Object next : this.firstSet) {
            if (this.secondSet.contains(next)) {
                length++;
            }
        }
        return length;
    }
}
