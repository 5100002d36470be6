/*
 * Holds a list of items with start and end times in milliseconds. It starts empty, with both times
 * at zero and capacity fixed at 5.
 */
package unnamed;

import java.util.ArrayList;

public final class TimedBuffer {
    public final int capacity;
    public long endMillis;
    public long startMillis;
    public final ArrayList items = new ArrayList<>();

    public TimedBuffer() {
        this.capacity = 5;
        this.startMillis = 0L;
        this.endMillis = 0L;
    }
}
