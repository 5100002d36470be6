package unnamed;

import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * ActivityThread's performStopActivity, looked up once: the three-argument form (token, saveState,
 * reason) where the platform has it, else the two-argument form; null when neither is found.
 */
public final class ActivityRecreator {
    public static final Method performStopMethod = find(IBinder.class, boolean.class, String.class);
    public static final Method performStopFallback = find(IBinder.class, boolean.class);

    private ActivityRecreator() {
    }

    private static Method find(Class<?>... parameterTypes) {
        try {
            Method method = Class.forName("android.app.ActivityThread")
                    .getDeclaredMethod("performStopActivity", parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }
}
