/*
 * Passes lifecycle value 2 to setSurfaceLifecycle on the given surface view.
 */
package unnamed;

import android.view.SurfaceView;

public abstract class SurfaceLifecycleHelper {
    public static void setLifecycleMode(SurfaceView surface) {
        surface.setSurfaceLifecycle(2);
    }
}
