/*
 * Wraps a TrackSelection and passes its lifecycle, selection and playback calls straight through,
 * but reports its own trackGroup. Formats are looked up in that trackGroup, using the delegate's
 * index within its track group. The lookup therefore assumes those indices are valid positions in
 * trackGroup.formats. Equality and hashing combine the delegate and the trackGroup, so two
 * wrappers are equal only when both fields are equal.
 */
package unnamed;

public final class ForwardingTrackSelection implements TrackSelection {

  public final TrackSelection delegate;
  public final MediaInfo trackGroup;

  public ForwardingTrackSelection(TrackSelection delegate, MediaInfo trackGroup) {
    this.delegate = delegate;
    this.trackGroup = trackGroup;
  }

  @Override
  public void enable() {
    delegate.enable();
  }

  @Override
  public void disable() {
    delegate.disable();
  }

  @Override
  public void release() {
    delegate.release();
  }

  @Override
  public MediaInfo getTrackGroup() {
    return trackGroup;
  }

  @Override
  public int length() {
    return delegate.length();
  }

  @Override
  public Format getFormat(int index) {
    // For selection index i, the delegate gives a position p, and trackGroup.formats[p] is
    // returned. A p outside the array throws ArrayIndexOutOfBoundsException.
    return trackGroup.formats[delegate.getIndexInTrackGroup(index)];
  }

  @Override
  public int getIndexInTrackGroup(int index) {
    return delegate.getIndexInTrackGroup(index);
  }

  @Override
  public int getRank(int index) {
    return delegate.getRank(index);
  }

  @Override
  public int getSelectedIndex() {
    return delegate.getSelectedIndex();
  }

  @Override
  public Format getSelectedFormat() {
    // Maps the delegate's selected index to its position in trackGroup.formats.
    return trackGroup.formats[delegate.getIndexInTrackGroup(delegate.getSelectedIndex())];
  }

  @Override
  public void setPlaybackSpeed(float playbackSpeed) {
    delegate.setPlaybackSpeed(playbackSpeed);
  }

  @Override
  public void setPlaybackSuppressed(boolean playbackSuppressed) {
    delegate.setPlaybackSuppressed(playbackSuppressed);
  }

  @Override
  public void updateSelection() {
    delegate.updateSelection();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ForwardingTrackSelection)) {
      return false;
    }
    ForwardingTrackSelection other = (ForwardingTrackSelection) obj;
    return delegate.equals(other.delegate) && trackGroup.equals(other.trackGroup);
  }

  @Override
  public int hashCode() {
    // Standard 31-multiplier hash over the same two fields that equals compares, which keeps the
    // two consistent.
    int result = 17;
    result = 31 * result + trackGroup.hashCode();
    result = 31 * result + delegate.hashCode();
    return result;
  }
}
