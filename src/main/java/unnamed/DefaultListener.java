package unnamed;

/**
 * Concrete with an empty body, so every Listener method keeps its default.
 */
public class DefaultListener implements Listener {
}
