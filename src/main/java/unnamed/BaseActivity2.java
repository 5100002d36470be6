/*
 * Activity base of the app's screens. AppCompatActivity (through androidx ComponentActivity) routes
 * key events past the decor view first and records lifecycle state before instance state is saved.
 */
package unnamed;

import android.os.Bundle;
import android.view.KeyEvent;

public abstract class BaseActivity2 extends androidx.appcompat.app.AppCompatActivity {

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The decor view gets the first chance at the event. Only if the pre-dispatch declines
        // does the full dispatch run, ending in Activity's own handling.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The lifecycle is marked CREATED before the platform saves the bundle.
        super.onSaveInstanceState(bundle);
    }
}
