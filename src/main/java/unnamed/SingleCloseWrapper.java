/*
 * Closes the wrapped resource at most once: the atomic getAndSet lets only the first close call,
 * from any thread, reach it, and later calls return without effect.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SingleCloseWrapper extends ForwardingCloseable {
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public SingleCloseWrapper(CloseableHandle resource) {
        super(resource);
    }

    @Override
    public final void close() {
        if (!closed.getAndSet(true)) {
            super.close();
        }
    }
}
