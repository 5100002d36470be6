/*
 * A cg callback that cancels the hg dialog when c gets state 5; b does nothing.
 */
package unnamed;

import android.view.View;

public final class SheetStateCallback extends cg {
    public final hg dialog;

    public SheetStateCallback(hg dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void b(View view) {
    }

    @Override
    public final void c(View view, int newState) {
        // Any other state leaves the dialog open.
        if (newState == 5) {
            this.dialog.cancel();
        }
    }
}
