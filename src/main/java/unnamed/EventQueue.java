package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-wide song queue, held by the Application so it outlives the player screens. Methods
 * lock on the queue itself; callers that touch items directly take the same lock.
 */
public final class EventQueue {
    public final List<QueueItem> items;

    public EventQueue(int initialCapacity) {
        this.items = new ArrayList<>(initialCapacity);
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * A copy in queue order, safe to iterate while the queue changes.
     */
    public synchronized ArrayList<QueueItem> getEntries() {
        return new ArrayList<>(items);
    }

    public synchronized void enqueue(CacheEntryMetadata song) {
        items.add(new QueueItem(0, song));
    }

    public synchronized void enqueueFirst(CacheEntryMetadata song) {
        items.add(0, new QueueItem(0, song));
    }

    /**
     * The head of the queue, left in place; null when empty.
     */
    public synchronized QueueItem next() {
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Removes and returns the head of the queue, the song to play now; null when empty.
     */
    public synchronized QueueItem current() {
        return items.isEmpty() ? null : items.remove(0);
    }

    /**
     * Removes the entry at index; an index outside the queue removes nothing.
     */
    public synchronized void removeAt(int index) {
        if (index >= 0 && index < items.size()) {
            items.remove(index);
        }
    }

    /**
     * Removes the first entry whose song code, as text, equals code.
     */
    public synchronized void removeByCode(String code) {
        for (int i = 0; i < items.size(); i++) {
            if (String.valueOf(items.get(i).song.request.code).equals(code)) {
                items.remove(i);
                return;
            }
        }
    }
}
