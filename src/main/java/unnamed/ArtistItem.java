package unnamed;

/**
 * One row of the artist list: a singer name as the songs give it.
 */
public final class ArtistItem {
    public final String name;

    public ArtistItem(String name) {
        this.name = name;
    }
}
