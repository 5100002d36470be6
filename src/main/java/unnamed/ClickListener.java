package unnamed;

/** Receives remote commands (action name and its payload) on the main thread. */
public interface ClickListener {
    void onCommand(Object value, String command);
}
