/*
 * Runs runnables on the main thread through a Handler that is created lazily on first use.
 * postToMainThread uses double-checked locking on handlerLock with a volatile field, so concurrent
 * first calls build only one handler. On API 28 and above, createMainHandler delegates to
 * AsyncHandlerFactory. Below that, it tries the hidden async constructor and falls back to a plain
 * Handler if reflection fails.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executors;

public final class MainThreadPoster extends DisplayUtils {

  public final Object handlerLock;
  public volatile Handler mainHandler;

  public MainThreadPoster() {
    handlerLock = new Object();
    Executors.newFixedThreadPool(4, new ExecutorThreadFactory());
  }

  public static Handler createMainHandler(final Looper mainLooper) {
    final int sdkVersion = Build.VERSION.SDK_INT;
    if (sdkVersion >= 28) {
      return AsyncHandlerFactory.create(mainLooper);
    } else {
      // Older releases: reach the hidden async Handler constructor through reflection.
      try {
        return Handler.class
            .getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class)
            .newInstance(mainLooper, null, Boolean.TRUE);
      } catch (final IllegalAccessException ignored) {}
      catch (final InstantiationException ignored) {}
      catch (final NoSuchMethodException ignored) {}
      catch (final InvocationTargetException ignored) {}
      // Reached only after one of the four reflection exceptions has been caught and ignored.
      return new Handler(mainLooper);
    }
  }

  public boolean isMainThread() {
    final Looper mainLooper = Looper.getMainLooper();
    final Thread mainThread = mainLooper.getThread();

    // True only when the calling thread is the one the main Looper runs on.
    return mainThread == Thread.currentThread();
  }

  public void postToMainThread(final Runnable runnable) {
    // The outer check skips the lock once the handler exists. The inner check stops a thread that
    // waited on the lock from replacing a handler another thread has just built.
    if (mainHandler == null) {
      synchronized (handlerLock) {
        if (mainHandler == null) {
          mainHandler = createMainHandler(Looper.getMainLooper());
        }
      }
    }
    mainHandler.post(runnable);
  }
}
