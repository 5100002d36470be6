/*
 * Stands in for a named logger whose real implementation may be assigned later, forwarding every
 * logging call to whatever getDelegate picks at the moment of the call. Until a delegate is set,
 * calls go to a no-op logger when useNopLogger is true, and otherwise to one lazily built
 * LegacyLogger that is given this object, the name and the shared event queue. Equality and
 * hashing use only the name, so two instances with the same name act as the same map key.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public final class DelegatingLogger implements Logger {
    public final String loggerName;
    public final Queue logQueue;
    public final boolean useNopLogger;
    /**
     * Volatile so that a delegate set on one thread is seen by logging threads without locking;
     * once it is non-null it takes priority over both fallbacks.
     */
    public volatile Logger delegate;
    public LegacyLogger fallbackLogger;
    public Boolean logMethodSupported;
    public Method logMethod;

    public DelegatingLogger(String name, LinkedBlockingQueue eventQueue, boolean nop) {
        loggerName = name;
        logQueue = eventQueue;
        useNopLogger = nop;
    }

    public Logger getDelegate() {
        if (delegate != null) return delegate;
        if (useNopLogger) return NopLogger.INSTANCE;
        // Built on first need and then kept, so later calls made before a delegate is set reuse
        // the same LegacyLogger.
        if (fallbackLogger == null) {
            LegacyLogger logger = new LegacyLogger(0);
            logger.owner = this;
            logger.name = loggerName;
            logger.eventQueue = logQueue;
            fallbackLogger = logger;
        }
        return fallbackLogger;
    }

    public boolean supportsLogMethod() {
        // Whether the delegate has a public log(LogEvent) method is worked out once, and the
        // Method is cached with it, so a delegate assigned later is not checked again.
        if (logMethodSupported != null) return logMethodSupported;
        try {
            logMethod = delegate.getClass().getMethod("log", LogEvent.class);
            logMethodSupported = Boolean.TRUE;
        } catch (NoSuchMethodException e) {
            logMethodSupported = Boolean.FALSE;
        }
        return logMethodSupported;
    }

    @Override
    public void debug(String msg) {
        getDelegate().debug(msg);
    }

    @Override
    public void debug(String msg, Throwable t) {
        getDelegate().debug(msg, t);
    }

    @Override
    public void error(String msg) {
        getDelegate().error(msg);
    }

    @Override
    public void error(String msg, Throwable t) {
        getDelegate().error(msg, t);
    }

    @Override
    public String getName() {
        return loggerName;
    }

    @Override
    public void info(String msg) {
        getDelegate().info(msg);
    }

    @Override
    public boolean isDebugEnabled() {
        return getDelegate().isDebugEnabled();
    }

    @Override
    public boolean isErrorEnabled() {
        return getDelegate().isErrorEnabled();
    }

    @Override
    public boolean isEnabled() {
        return getDelegate().isEnabled();
    }

    @Override
    public boolean isInfoEnabled() {
        return getDelegate().isInfoEnabled();
    }

    @Override
    public boolean isLevelEnabled(int level) {
        return getDelegate().isLevelEnabled(level);
    }

    @Override
    public boolean isWarnEnabled() {
        return getDelegate().isWarnEnabled();
    }

    @Override
    public void trace(String msg, Object arg) {
        getDelegate().trace(msg, arg);
    }

    @Override
    public void logWithLevel(Integer priority, Object message, String tag) {
        getDelegate().logWithLevel(priority, message, tag);
    }

    @Override
    public void logObject(Object obj, String tag) {
        getDelegate().logObject(obj, tag);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        return loggerName.equals(((DelegatingLogger) obj).loggerName);
    }

    @Override
    public int hashCode() {
        return loggerName.hashCode();
    }
}
