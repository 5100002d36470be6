/*
 * Declares seek, position and state queries on top of xe1.
 */
package unnamed;

public interface PlaybackClock extends xe1 {

    long seekTo(long positionMs);

    long getPosition();

    int getState();
}
