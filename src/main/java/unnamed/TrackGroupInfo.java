/*
 * Fixed snapshot of one track group with a support code and a selection flag per track. The arrays
 * are cloned at construction, so later changes to the caller's arrays do not reach it. The query
 * methods scan those copies. equals and hashCode compare the group, the adaptive flag and both
 * arrays by content.
 */
package unnamed;

import java.util.Arrays;

public final class TrackGroupInfo {
  public final TrackGroup trackGroup;
  public final boolean adaptive;
  public final int[] trackSupported;
  public final boolean[] trackSelected;
  public final int length;

  static {
    Util.toRadixString(0);
    Util.toRadixString(1);
    Util.toRadixString(3);
    Util.toRadixString(4);
  }

  public TrackGroupInfo(
      TrackGroup trackGroup,
      boolean tracksAreAdaptiveOnly,
      int[] trackSupport,
      boolean[] selected) {
    int trackCount = trackGroup.length;
    this.length = trackCount;
    // Both arrays must have exactly one entry per track of the group, or the assertion rejects the
    // arguments.
    Assertions.checkArgument(trackCount == trackSupport.length && length == selected.length);
    this.trackGroup = trackGroup;
    // A single-track group is never adaptive, even when tracksAreAdaptiveOnly is true.
    this.adaptive = tracksAreAdaptiveOnly && trackCount > 1;
    this.trackSupported = trackSupport.clone();
    this.trackSelected = selected.clone();
  }

  public final int getTrackType() {
    return trackGroup.type;
  }

  public final boolean hasSelectedTrack() {
    for (boolean trackSelected : trackSelected) {
      if (trackSelected) {
        return true;
      }
    }
    return false;
  }

  public final boolean hasSupportedTrack() {
    for (int j = 0; j < trackSupported.length; j++) {
      if (isSupported(j)) {
        return true;
      }
    }
    return false;
  }

  public final boolean isSupported(int trackIndex) {
    // Only the exact code 4 counts as supported; any other value, higher or lower, is treated as
    // unsupported. trackIndex must lie within 0..length-1.
    return trackSupported[trackIndex] == 4;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    // The getClass comparison rejects null and any other type before the cast below.
    if (other == null || getClass() != other.getClass()) {
      return false;
    }
    TrackGroupInfo that = (TrackGroupInfo) other;
    if (adaptive != that.adaptive) {
      return false;
    }
    return trackGroup.equals(that.trackGroup)
        && Arrays.equals(trackSupported, that.trackSupported)
        && Arrays.equals(trackSelected, that.trackSelected);
  }

  @Override
  public final int hashCode() {
    // Combines the same fields that equals compares, in a 31-multiplier chain, so equal objects
    // always produce equal hashes.
    int result = 31 * trackGroup.hashCode() + (adaptive ? 1 : 0);
    result = 31 * result + Arrays.hashCode(trackSupported);
    result = 31 * result + Arrays.hashCode(trackSelected);
    return result;
  }
}
