/*
 * Callbacks for resetting, binding a given view, and releasing.
 */
package unnamed;

import android.view.View;

public interface ViewCallbacks
{
    void onReset();

    void bindView(View asView);

    void onRelease();
}
