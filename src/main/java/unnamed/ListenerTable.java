package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * The camera's capture callbacks (DispatchTask 0 adds them): each callback once, and the executor
 * it runs on.
 */
public final class ListenerTable {
    public final Set<Object> entries = new HashSet<>();
    public final Map<Object, Executor> executors = new HashMap<>();
}
