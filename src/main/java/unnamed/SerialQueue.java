package unnamed;

import java.util.ArrayDeque;

/**
 * The tasks of a sequential executor, run one at a time in order by BitmapTarget kind 6. state is
 * 1 while idle and 4 while a drain runs; runCount counts the drains.
 */
public final class SerialQueue {
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    public int state = 1;
    public long runCount;
}
