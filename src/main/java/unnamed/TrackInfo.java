/*
 * Mutable holder for one track's duration, artist, title and path.
 */
package unnamed;

public final class TrackInfo {
    public long duration;
    public String artist;
    public String title;
    public String path;
}
