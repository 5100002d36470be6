/*
 * Holds DEFAULT, an int constant set to 0 in the static initializer.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public abstract class Timeouts {

    public static final int DEFAULT;

    static {
        DEFAULT = 0;
        TimeUnit unit = TimeUnit.SECONDS;
        unit.toNanos(1L);
        unit.toNanos(5L);
    }
}
