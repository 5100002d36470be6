/*
 * Holds a queue of items, a queue of timestamps and a long ring buffer, together with the current
 * item and a pending time. reset() empties the ring buffer and restores the pending time. It also
 * trims the timestamp queue to its newest entry, and it promotes the newest queued item to current
 * when no current item is set.
 */
package unnamed;

public final class SegmentQueue {
	public final QueueCallback callback;
    public final TimedQueue items;
    public final TimedQueue timestamps;
    public final LongRingBuffer longRing;
    public TrackInfo currentItem;
    public long pendingTimeUs;
    
	public SegmentQueue(MessageTarget messageTarget, QueueCallback queueCallback) {
		this.callback = queueCallback;
        items = new TimedQueue();
        timestamps = new TimedQueue();
        LongRingBuffer longRing = new LongRingBuffer();
        // Capacity is rounded up to a power of two, so mask = capacity - 1 can wrap indices. 16
        // stays 16, and 20 would give highestOneBit(19) << 1 = 32.
        int preferredCapacity = (16);
        if (Integer.bitCount(preferredCapacity) != 1) {
            preferredCapacity = Integer.highestOneBit(preferredCapacity - 1) << 1;
        }
        longRing.head = 0;
        longRing.tail = -1;
        longRing.size = 0;
        longRing.values = new long[preferredCapacity];
        longRing.mask = preferredCapacity - 1;
        this.longRing = longRing;

        // currentItem itself starts out null
        TrackInfo defaultInfo = TrackInfo.DEFAULT;
        // The same sentinel that reset() restores.
        pendingTimeUs = -9223372036854775807L;
    }
	
	/**
	 * Requires a non-empty queue, checked under the queue's lock. It drains all older entries and
	 * returns only the newest one, which is left out of the queue.
	 */
	public static Object takeLatest(TimedQueue queue) {
        boolean hasItems;
        synchronized (queue) {
            hasItems = queue.count > 0;
        }
        Assertions.j(hasItems);
        while (queue.size() > 1) {
            queue.poll();
        }
        Object latest = queue.poll();
        latest.getClass();
        return latest;
    }
	
	public final void reset() {
        LongRingBuffer ring = this.longRing;
        ring.head = 0;
        ring.tail = -1;
        ring.size = 0;
        this.pendingTimeUs = -9223372036854775807L;
        TimedQueue queue = this.timestamps;
        int i = 0;
        synchronized (queue) {
            i = queue.count;
        }
        if (i > 0) {
            // Only the newest timestamp survives a reset. It is put back with 0L as its first
            // argument.
            queue.add(0L, ((Long) takeLatest(queue)).longValue());
        }
        // The newest pending item becomes current only when none is set. Otherwise pending items
        // are discarded and the current one is kept.
        if (this.currentItem == null) {
            if (this.items.size() > 0) {
                this.currentItem = (TrackInfo) takeLatest(this.items);
            }
        } else {
            this.items.clear();
        }
    }
}
