/*
 * Pairs a handler with a fixed position and passes each click to the handler's static handleClick
 * method.
 */
package unnamed;

import android.view.View;

public final class ClickIndexListener implements View.OnClickListener {
    public final int position;
    public final IndexedClickHandler owner;

    public ClickIndexListener(
            IndexedClickHandler owner,
            int position
    ) {
        this.position = position;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Only the owner and the clicked view are passed to handleClick.
        IndexedClickHandler.handleClick(
                owner,
                v
        );
    }
}
