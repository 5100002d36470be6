package unnamed;

/**
 * A popup whose content can be read, hidden or dismissed.
 */
public interface Popup {
	public ContentView getContent();

	public void dismiss();

	public void hide();

	public boolean isShowing();
}
