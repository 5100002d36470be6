package unnamed;

/** Listener type of MusicControlView; the view reaches the player through ActivityCommandHandler. */
public interface MusicControlListener {
}
