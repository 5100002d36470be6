/*
 * Declares setters for a window callback and a window title.
 */
package unnamed;

import android.view.Window;

public interface xu {
	public void setWindowCallback(Window.Callback callback);

	public void setWindowTitle(CharSequence charSequence);
}
