/*
 * Map factory whose createMap returns a new, empty TreeMap on every call, ordered by the
 * KeyOrdering given at construction.
 */
package unnamed;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public final class SortedMapSupplier extends KeyedMapBuilder {
    public final Comparator comparator;

    public SortedMapSupplier(KeyOrdering ordering) {
        this.comparator = ordering;
    }

    @Override
    public final Map createMap() {
        return new TreeMap(comparator);
    }
}
