/*
 * Declares two callbacks, one taking a new PlaybackSource2 and one a new ReadWrapper.
 */
package unnamed;

public interface ChangeListener {
  public void onSourceChanged(PlaybackSource2 source);

  public void onReaderChanged(ReadWrapper reader);
}
