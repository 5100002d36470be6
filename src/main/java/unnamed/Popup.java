/*
 * Declares a popup backed by a ListView that can be hidden, dismissed and queried for whether it
 * shows.
 */
package unnamed;

import android.widget.ListView;

public interface Popup {
	public ListView getContent();

	public void dismiss();

	public void hide();

	public boolean isShowing();
}
