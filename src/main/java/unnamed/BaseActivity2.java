/*
 * Activity base that routes key events through FutureUtil and records lifecycle state before
 * instance state is saved.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public abstract class BaseActivity2 extends Activity implements LifecycleProvider, KeyEventComponent {
    public androidx.lifecycle.a lifecycleRegistry;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The decor view gets the first chance at the event. Only if the pre-dispatch declines
        // does the full dispatch run, with this activity passed as the KeyEventComponent whose
        // superDispatchKeyEvent reaches Activity's own handling.
        View targetView = getWindow().getDecorView();
        if (targetView != null && FutureUtil.preDispatchKeyEvent(targetView, event)) {
            return true;
        }
        return FutureUtil.dispatchKeyEvent(this, targetView, this, event);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        View view = getWindow().getDecorView();
        return (view != null && FutureUtil.preDispatchKeyEvent(view, event)) || super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        BaseSettings.attach(this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // lifecycleRegistry must be set before this runs; X0 is given "markState" and a1 is called
        // before the platform saves the bundle.
        androidx.lifecycle.a registry = this.lifecycleRegistry;
        registry.X0("markState");
        registry.a1();
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final boolean superDispatchKeyEvent(KeyEvent event) {
        // Skips the override above, so FutureUtil can hand an event to Activity's default handling
        // without re-entering dispatchKeyEvent.
        return super.dispatchKeyEvent(event);
    }
}
