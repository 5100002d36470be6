/*
 * Interface for receiving events with a description, plus separate cancel and completion signals.
 */
package unnamed;

public interface Callback
{
	void onEvent(Object event, String description);
	void onCancel();
	void onComplete();
}
