/*
 * Builds one AudioTrackCandidate per track of a group and returns them as an ImmutableArrayList.
 * All candidates from one call share a single CapabilityCheck built from rangeFactory. They also
 * share the group's entry in trackIndices, the stored parameters and the adaptive flag. Each
 * candidate gets its own track index and its entry from tracks.
 */
package unnamed;

import java.util.Arrays;

public final class TrackSelectionFactory implements TrackCandidateFactory {
  public final TrackSelectorCore rangeFactory;
  public final SelectionParameters selectionFactory;
  public final boolean adaptive;
  public final int[] trackIndices;

  public TrackSelectionFactory(
      TrackSelectorCore rangeFactory,
      SelectionParameters selectionFactory,
      boolean adaptive,
      int[] trackIndices) {
    this.rangeFactory = rangeFactory;
    this.selectionFactory = selectionFactory;
    this.adaptive = adaptive;
    this.trackIndices = trackIndices;
  }

  @Override
  public final ImmutableSequence createTrackSelections(int groupIndex, TrackGroup trackGroup, int[] tracks) {
    SelectionParameters selectionFactory = this.selectionFactory;
    boolean adaptive = this.adaptive;
    TrackSelectorCore rangeFactory = this.rangeFactory;
    // getClass() fails fast with NullPointerException if rangeFactory is null.
    rangeFactory.getClass();
    CapabilityCheck state = new CapabilityCheck(rangeFactory);
    // trackIndices is indexed by group, so it needs an entry for every groupIndex passed in.
    int trackIndex = trackIndices[groupIndex];
    ArrayIterator emptyIterator = ImmutableArrayList.EMPTY_ITERATOR;
    FutureUtil.checkNonnegative(4, "initialCapacity");
    Object[] objs = new Object[4];
    int length = 0;
    // tracks is read at each track index, so it must be at least trackGroup.length long.
    for (int i = 0; i < trackGroup.length; i++) {
      int index = length;
      AudioTrackCandidate trackSelection =
          new AudioTrackCandidate(
              groupIndex,
              trackGroup,
              i,
              selectionFactory,
              tracks[i],
              adaptive,
              state,
              trackIndex);
      int required = index + 1;
      // Grow the backing array when it is full.
      if (objs.length < required) {
        objs = Arrays.copyOf(objs, CapacityMath.expandedCapacity(objs.length, required));
      } else if (0 != 0) {
        objs = (Object[]) objs.clone();
      }
      length = index + 1;
      objs[index] = trackSelection;
    }
    // Only the first length slots are in use; an empty group yields a list of length 0.
    return ImmutableArrayList.fromArray(length, objs);
  }
}
