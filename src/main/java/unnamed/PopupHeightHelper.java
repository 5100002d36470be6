/*
 * Static pass-through to PopupWindow.getMaxAvailableHeight for a popup anchored at view with the
 * given vertical offset.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

public abstract class PopupHeightHelper {

    public static int computeMaxHeight(PopupWindow popupWindow, View view, int yOffset, boolean ignoreBottomDecorations) {
        return popupWindow.getMaxAvailableHeight(view, yOffset, ignoreBottomDecorations);
    }
}
