package unnamed;

import android.view.WindowManager;

/**
 * Lets a full-screen window draw into the display cutout (API 28 and up).
 */
public final class WindowHelper {

    private WindowHelper() {
    }

    public static void applyCutoutMode(WindowManager.LayoutParams attrs) {
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
