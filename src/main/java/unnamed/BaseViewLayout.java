/*
 * Sets a view's bounds through the hidden setLeftTopRightBottom method and stops trying once that
 * method turns out to be missing.
 */
package unnamed;

import android.view.View;

public abstract class BaseViewLayout extends MatrixCompatBase {

    // Cleared once the hidden setter turns out to be unavailable.
    public static boolean canSetLeftTopRightBottom = true;

    public void setBoundsSafely(View v, int left, int top, int right, int bottom) {
        if (canSetLeftTopRightBottom) {
            try {
                v.setLeftTopRightBottom(left, top, right, bottom);
            } catch (NoSuchMethodError e) {
                // The flag is static, so after one NoSuchMethodError every instance skips the call
                // and leaves the bounds unchanged.
                canSetLeftTopRightBottom = false;
            }
        }
    }

}
