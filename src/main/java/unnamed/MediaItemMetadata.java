/*
 * Immutable set of track tags whose string fields are never null: each null argument becomes an
 * empty string, and trackNumber is kept as given.
 */
package unnamed;

public final class MediaItemMetadata {
   public final String title;
   public final String artist;
   public final String album;
   public final int trackNumber;
   public final String genre;
   public final String path;
   public final String uri;

   /**
    * Arguments map in order to title, artist, album, trackNumber, genre, path and uri.
    */
   public MediaItemMetadata(String nullable1, String nullable2, String nullable3, int trackNumber, String nullable4, String nullable5, String nullable6) {
      if (nullable1 == null) {
         nullable1 = "";
      }

      if (nullable2 == null) {
         nullable2 = "";
      }

      if (nullable3 == null) {
         nullable3 = "";
      }

      if (nullable4 == null) {
         nullable4 = "";
      }

      if (nullable5 == null) {
         nullable5 = "";
      }

      if (nullable6 == null) {
         nullable6 = "";
      }

      this.title = nullable1;
      this.artist = nullable2;
      this.album = nullable3;
      this.trackNumber = trackNumber;
      this.genre = nullable4;
      this.path = nullable5;
      this.uri = nullable6;
   }
}
