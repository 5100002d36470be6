package unnamed;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Camera requests still being processed and the future that completes when each is done
 * (ImageCaptureTask kind 0 drops a request and waits for its future). A request with no future
 * of its own counts as done.
 */
public final class SessionRegistry {
    public final List<Object> pendingRequests = new ArrayList<>();
    public final Map<Object, ListenableFuture<?>> futures = new HashMap<>();

    public final ListenableFuture<?> futureFor(Object request) {
        ListenableFuture<?> future = futures.get(request);
        return future != null ? future : Futures.immediateFuture(null);
    }
}
