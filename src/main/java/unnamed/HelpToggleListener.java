/*
 * Flips one entry of the help activity's expanded-state array when a view is clicked, then runs
 * the supplied refresh task so the display reflects the new state.
 */
package unnamed;

import android.view.View;

import com.mivotro.android.HelpActivity;

public final class HelpToggleListener implements View.OnClickListener {

    public final HelpActivity activity;
    public final int index;
    public final Runnable onToggle;

    public HelpToggleListener(HelpActivity activity, int index, HelpRefreshTask onToggle) {
        this.activity = activity;
        this.index = index;
        this.onToggle = onToggle;
    }

    @Override
    public final void onClick(View view) {
        int idx = index;
        // XOR with true inverts the flag, so false becomes true and true becomes false.
        activity.expandedStates[idx] = activity.expandedStates[idx] ^ true;
        onToggle.run();
    }
}
