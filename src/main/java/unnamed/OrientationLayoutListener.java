/*
 * Watches a view's layout changes and, while the activity is in portrait, posts a PlayerTask with
 * code 16 to the frame layout whenever the keypad panel height computed for the new height differs
 * from the activity's lastPanelHeight.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import com.mivotro.android.PlayerActivity;

import java.lang.ref.WeakReference;

public final class OrientationLayoutListener implements View.OnLayoutChangeListener {
    public final PlayerActivity activity;
    public final FrameLayout layout;

    public OrientationLayoutListener(PlayerActivity activity, FrameLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final void onLayoutChange(View view, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9) {
        WeakReference instanceRef = PlayerActivity.instance;
        FrameLayout frameLayout = layout;
        PlayerActivity playerActivity2 = activity;
        // In portrait, post a refresh when the panel height for the new view height differs.
        if (playerActivity2.getResources().getConfiguration().orientation == 1 && KeypadPanel.computePanelHeight(playerActivity2, i5 - i3) != playerActivity2.lastPanelHeight) {
            // i5 − i3 is the new bottom minus the new top, the view's new height; orientation 1 is
            // Configuration.ORIENTATION_PORTRAIT. Posting runs the task later from the layout's
            // message queue, not inside this callback.
            PlayerTask calibrationTask = new PlayerTask(playerActivity2, 16);
            frameLayout.post(calibrationTask);
        }
    }
}
