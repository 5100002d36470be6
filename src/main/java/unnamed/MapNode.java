/*
 * An immutable key and value pair that also carries next and previous links, so that entries can
 * be chained both ways. Equality and hashing use the key and value only, not the links.
 */
package unnamed;

import java.util.Map;

public final class MapNode implements Map.Entry<Object, Object> {
    public final Object key;
    public final Object value;
    public MapNode next;
    public MapNode previous;

    public MapNode(Object k, Object v) {
        this.key = k;
        this.value = v;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof MapNode) {
            MapNode e = (MapNode) obj;
            // Key and value must be non-null here and in hashCode, otherwise they throw
            // NullPointerException.
            return key.equals(e.key) && value.equals(e.value);
        }
        return false;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Uses the XOR of the key and value hashes, the same formula Map.Entry specifies.
        return key.hashCode() ^ value.hashCode();
    }

    @Override
    public Object setValue(Object object) {
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
