package unnamed;

/**
 * Listener of ScoreScreenView; the view hands the dismissed score to the player through
 * EventDispatcher (kind 7 PlayerActivity, 8 PlayerActivityATV).
 */
public interface ScoreListener {
}
