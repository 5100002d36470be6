/*
 * Gives each Application.ActivityLifecycleCallbacks method a body that only hands its activity,
 * and in onActivitySaveInstanceState also outState, to FutureUtil.checkNotNull. A subclass
 * overrides just the callbacks it cares about, and it keeps the argument check only where its
 * overrides call super.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Being abstract, it cannot be registered directly, only through a subclass.
 */
public abstract class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {
    public ActivityLifecycleAdapter() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // savedInstanceState is left unchecked because it is null whenever the activity starts
        // fresh rather than being recreated.
        FutureUtil.checkNotNull(activity, "activity");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        FutureUtil.checkNotNull(activity, "activity");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        FutureUtil.checkNotNull(activity, "activity");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        FutureUtil.checkNotNull(activity, "activity");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        FutureUtil.checkNotNull(activity, "activity");
        // Unlike savedInstanceState, outState is always supplied by the framework, so it is
        // checked too.
        FutureUtil.checkNotNull(outState, "outState");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        FutureUtil.checkNotNull(activity, "activity");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        FutureUtil.checkNotNull(activity, "activity");
    }
}
