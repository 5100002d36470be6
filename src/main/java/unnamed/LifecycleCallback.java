package unnamed;

import android.app.Application;

/**
 * Activity lifecycle callbacks that watch one activity while it is recreated; owner is the token
 * of the activity being recreated (set by DispatchRunnable2 kind 4, unregistered by kind 5).
 */
public abstract class LifecycleCallback implements Application.ActivityLifecycleCallbacks {
    public Object owner;
}
