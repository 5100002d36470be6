/*
 * Runs one of two deferred actions on a FocusTarget, chosen by the int passed at construction.
 */
package unnamed;

public final class FocusRequestRunnable implements Runnable {
    public final int action;
    public final FocusTarget scrollView;
    public FocusRequestRunnable(FocusTarget focusTarget, int textLen) {
        this.action = textLen;
        scrollView = focusTarget;
    }

    @Override
    public final void run() {
        // Action 0 requests focus on focusView when it is set and otherwise does nothing; any
        // other value calls refresh.
        switch (action) {
            case 0:
                if (scrollView.focusView != null) {
                    scrollView.focusView.requestFocus();
                    return;
                }
                break;
            default:
                scrollView.refresh();
        }
    }
}
