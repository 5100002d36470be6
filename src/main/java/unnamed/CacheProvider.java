/*
 * Provider that owns a single LoadErrorHandler and returns it as its Cache. It reports a fixed
 * version string, and release does nothing.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class CacheProvider implements Provider {
    public final LoadErrorHandler cache;

    public CacheProvider() {
        cache = new LoadErrorHandler();
        new ConcurrentHashMap();
    }

    @Override
    public final void release() {
    }

    @Override
    public final String getVersion() {
        return "2.0.99";
    }

    @Override
    public final Cache getCache() {
        return cache;
    }
}
