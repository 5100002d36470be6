/*
 * Base activity that first offers each key event and key shortcut to a hook on the decor view,
 * then falls back to a dispatch helper for key events and to platform dispatch for shortcuts. It
 * attaches shared setup when created and updates the lifecycle registry before instance state is
 * saved.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public abstract class BaseActivity extends Activity implements KeyDispatchComponent, SavedStateOwner {
    public androidx.lifecycle.a lifecycleRegistry;

    /**
     * Reaches the platform key dispatch directly, bypassing the override below.
     */
    @Override
    public final boolean superDispatchKeyEvent(KeyEvent keyEvent) {
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        View decorView = getWindow().getDecorView();
        // An event the decor view hook consumes stops here; otherwise the helper decides, given
        // this activity twice along with the decor view.
        if (decorView != null && Assertions.dispatchBeforeHierarchy(decorView, keyEvent)) {
            return true;
        }
        return Assertions.dispatchKeyEvent(this, decorView, this, keyEvent);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
        View decorView = getWindow().getDecorView();
        if (decorView != null && Assertions.dispatchBeforeHierarchy(decorView, keyEvent)) {
            return true;
        }
        // Shortcuts that the hook leaves unhandled go straight to the platform, not to the helper.
        return super.dispatchKeyShortcutEvent(keyEvent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int value = AppConstants.INITIAL_STATE;
        ActivityInitializer.attach(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        androidx.lifecycle.a lifecycleRegistry = this.lifecycleRegistry;
        // Throws NullPointerException if the registry was never assigned, before super saves any
        // state.
        lifecycleRegistry.getClass();
        lifecycleRegistry.u("markState");
        lifecycleRegistry.x();
        super.onSaveInstanceState(outState);
    }
}
