package unnamed;

/** Listener type of PlayerControls; the view reaches the player through ActivityCommandHandler. */
public interface ScreenListener {
}
