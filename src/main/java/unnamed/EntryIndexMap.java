/*
 * Keeps the inherited linked list of entries in insertion order and records each key added by
 * putEntry in a HashMap, so getEntry is a single hash lookup. removeEntry keeps the two structures
 * in step.
 */
package unnamed;

import java.util.HashMap;

public final class EntryIndexMap extends LinkedEntryMap {
    public final HashMap entryIndex = new HashMap();

    @Override
    public final MapEntry getEntry(Object key) {
        return (MapEntry) entryIndex.get(key);
    }

    @Override
    public final Object removeEntry(Object key) {
        // The inherited list removal runs first, then the key is dropped from the index, so
        // neither structure keeps the key.
        Object removed = super.removeEntry(key);
        entryIndex.remove(key);
        return removed;
    }

    /**
     * Works as put-if-absent. An existing key keeps its old value, which is returned unchanged. A
     * new key gets an entry appended at the tail, added to the index, and null is returned.
     */
    public final Object putEntry(Object key, Object value) {
        MapEntry entry = getEntry(key);
        if (entry != null) {
            return entry.value;
        }
        MapEntry newEntry = new MapEntry(key, value);
        this.size++;
        MapEntry tail = this.tail;
        if (tail == null) {
            this.head = newEntry;
            this.tail = newEntry;
        } else {
            tail.next = newEntry;
            newEntry.previous = tail;
            this.tail = newEntry;
        }
        entryIndex.put(key, newEntry);
        return null;
    }
}
