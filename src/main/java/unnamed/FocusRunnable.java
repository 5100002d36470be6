/*
 * Runs one of two actions on a ControlBar, picked by caseId. 0 requests focus on focusView when it
 * is set, and any other value calls confirmSelection.
 */
package unnamed;

public final class FocusRunnable implements Runnable {
    public final ControlBar target;
    public final int caseId;

    public FocusRunnable(ControlBar t, int i) {
        caseId = i;
        target = t;
    }

    public void run() {
        switch(caseId) {
            case 0: {
                if (target.focusView != null) {
                    target.focusView.requestFocus();
                }

                break;
            }
            default: {
                int noFlags = PlaylistView.NO_FLAGS;
                int flags = ControlBar.FLAGS;
                target.confirmSelection();
                break;
            }
        }
    }
}
