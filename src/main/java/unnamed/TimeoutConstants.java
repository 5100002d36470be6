/*
 * Its static initializer converts 1 and 5 seconds to nanoseconds and discards both results.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public abstract class TimeoutConstants {
    public static final int NONE = 0;

    static {
        TimeUnit timeUnit = TimeUnit.SECONDS;
        timeUnit.toNanos(1);
        timeUnit.toNanos(5);
    }
}
