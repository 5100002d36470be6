/*
 * Computes a value once, on first request, with double-checked locking. A volatile read skips the
 * lock once the value is set; otherwise the check is repeated under the lock, the initializer runs
 * and the result is stored. A sentinel marks the unset state, so toString reports it without
 * forcing initialization.
 */
package unnamed;

import java.io.Serializable;

public final class SynchronizedLazy implements Serializable {

    public volatile Object value;
    public Initializer initializer;
    public final Object lock;


    @Override
    public final String toString() {
        return value != LoadErrorHandler.UNINITIALIZED ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }

    public SynchronizedLazy(InitializerFunction initializer) {
        this.initializer = initializer;
        this.value = LoadErrorHandler.UNINITIALIZED;
        this.lock = this;
    }

    public final Object getValue() {
        Object current = value;
        if (current != LoadErrorHandler.UNINITIALIZED) {
            return current;
        }
        Object result;
        synchronized (lock) {
            result = value;
            if (result == LoadErrorHandler.UNINITIALIZED) {
                Initializer initializer = this.initializer;
                CameraFacingResolver.checkNotNull(initializer);
                result = initializer.invoke();
                value = result;
                // Dropped so the initializer and anything it references can be garbage-collected.
                this.initializer = null;
            }
        }

        return result;
    }

}
