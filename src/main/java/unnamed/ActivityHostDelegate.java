/*
 * Adapts a host activity to several delegate interfaces by answering view lookups, content checks,
 * delegate and lifecycle requests straight from that host. The same object is stored as host,
 * activity and context, next to a new fragment registry and handler.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;

public final class ActivityHostDelegate extends MivoTroUtil implements DelegateProvider, BackPressOwner, ResultRegistryOwner, AttachListener {
    public final FragmentHostActivity host;
    public final FragmentRegistry store;
    public final Activity activity;
    public final Context context;
    public final Handler handler;

    public ActivityHostDelegate(AppCompatDelegateHolder host) {
        this.host = host;
        // Created during construction, so it is bound to the looper of the thread that builds this
        // object.
        Handler handler = new Handler();
        this.store = new FragmentRegistry();
        this.activity = host;
        this.context = host;
        this.handler = handler;
    }

    @Override
    public final View createItemView(int id) {
        return this.host.findViewById(id);
    }

    @Override
    public final boolean hasContent() {
        Window window = this.host.getWindow();
        // peekDecorView returns the decor view only if it already exists, so this is false before
        // the window content is set up and does not force its creation.
        return (window == null || window.peekDecorView() == null) ? false : true;
    }

    @Override
    public final void onDestroyed() {
        // The host activity needs no extra work here.
    }

    @Override
    public final DelegateState getDelegate() {
        return this.host.getDelegate();
    }

    @Override
    public final androidx.lifecycle.a getLifecycleRegistry() {
        return this.host.lifecycleRegistry;
    }
}
