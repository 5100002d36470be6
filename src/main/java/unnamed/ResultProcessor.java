/*
 * Transforms a result list and exposes a KeyHolder; DEFAULT wraps a single fresh Object key.
 */
package unnamed;

import java.util.List;

public interface ResultProcessor {
    KeyHolder DEFAULT = createDefault();

    static KeyHolder createDefault() {
        Object key = new Object();
        return new KeyHolder(key);
    }

    List process(List list);

    KeyHolder getHolder();
}
