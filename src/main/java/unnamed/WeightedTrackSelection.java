package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

/** A track selection whose static helpers compute selection weights for each track group. */
public final class WeightedTrackSelection extends TrackSelectionBase {

  /**
   * Returns one list per group. Null or single-track groups get an empty list; the others get a
   * weight after each step through their sorted start times.
   */
  public static RegularImmutableArray computeSelectionWeights(
      TrackGroupInfo2[] trackGroupInfos) {
    // Groups with more than one track get a weight list starting at (0, 0); the others get null.
    ArrayList arrayList = new ArrayList();
    for (int i = 0; i < trackGroupInfos.length; i++) {
      TrackGroupInfo2 trackGroupInfo = trackGroupInfos[i];
      if (trackGroupInfo == null || trackGroupInfo.indices.length <= 1) {
        arrayList.add(null);
      } else {
        ImmutableArrayBuilder immutableListBuilder = ImmutableArray.builder();
        immutableListBuilder.add(new SelectionWeight(0, 0));
        arrayList.add(immutableListBuilder);
      }
    }

    // Sorted values of each group's selected tracks, with -1 treated as 0.
    long[][] times = new long[trackGroupInfos.length][];
    for (int i = 0; i < trackGroupInfos.length; i++) {
      TrackGroupInfo2 trackGroupInfo = trackGroupInfos[i];
      if (trackGroupInfo == null) {
        times[i] = new long[0];
      } else {
        times[i] = new long[trackGroupInfo.indices.length];
        for (int j = 0; j < times[i].length; j++) {
          long timeUs = trackGroupInfo.trackGroup.formats[trackGroupInfo.indices[j]].startTimeUs;
          // A value of -1 is read as 0 before sorting.
          times[i][j] = timeUs == -1 ? 0 : timeUs;
        }
        Arrays.sort(times[i]);
      }
    }
    int[] next = new int[trackGroupInfos.length];
    long[] timeInGroupsUs = new long[trackGroupInfos.length];
    for (int i = 0; i < trackGroupInfos.length; i++) {
      // Every group starts at its smallest value; empty or null groups contribute 0.
      timeInGroupsUs[i] = times[i].length == 0 ? 0 : times[i][0];
    }
    updateWeights(arrayList, timeInGroupsUs);

    // Order the group indices by the log-scaled midpoints between their consecutive values.
    SortedKeyMap sortedTrackSelections = new SortedMapSupplier(NaturalOrdering.INSTANCE).getBuilder().build();
    for (int groupIndex = 0; groupIndex < times.length; groupIndex++) {
      if (times[groupIndex].length > 1) {
        double[] cumulativeDurationsS = new double[times[groupIndex].length];
        for (int trackIndex = 0; trackIndex < cumulativeDurationsS.length; trackIndex++) {
          // For example, values 100, 1000 and 10000 give midpoints at fractions 0.25 and 0.75 on
          // the log scale.
          cumulativeDurationsS[trackIndex] =
              times[groupIndex][trackIndex] != 0
                  ? Math.log(times[groupIndex][trackIndex])
                  : 0;
        }
        double totalOccupiedTimeS = cumulativeDurationsS[cumulativeDurationsS.length - 1] - cumulativeDurationsS[0];
        for (int trackIndex = 0; trackIndex < cumulativeDurationsS.length - 1; trackIndex++) {
          double fractionOfTotalTimeS =
              totalOccupiedTimeS == 0.0
                  ? 1.0
                  : ((cumulativeDurationsS[trackIndex] + cumulativeDurationsS[trackIndex + 1])
                      * 0.5d
                      - cumulativeDurationsS[0])
                      / totalOccupiedTimeS;
          // A group with n values adds n - 1 points, one for each later step to its next value.
          sortedTrackSelections.addPoint(fractionOfTotalTimeS, groupIndex);
        }
      }
    }

    Solution solution = sortedTrackSelections.solution;
    if (solution == null) {
      solution = new Solution(sortedTrackSelections, 0);
      sortedTrackSelections.solution = solution;
    }
    ImmutableArray timesOrder = ImmutableArray.copyOf(solution);

    // Step each group to its next value in that order, recording weights after every step.
    for (int i = 0; i < timesOrder.size(); i++) {
      int group = (Integer) timesOrder.get(i);
      // Pre-increment: the first step for a group moves from index 0 to 1.
      timeInGroupsUs[group] = times[group][++next[group]];
      updateWeights(arrayList, timeInGroupsUs);
    }

    // Final weights with the value of every weighted group doubled.
    for (int i = 0; i < trackGroupInfos.length; i++) {
      if (arrayList.get(i) != null) {
        // Single-track groups stay undoubled but still count in the total.
        timeInGroupsUs[i] *= 2;
      }
    }
    updateWeights(arrayList, timeInGroupsUs);

    // Convert the temporary mutable list to an immutable result.
    ImmutableArrayBuilder resultBuilder = ImmutableArray.builder();
    for (int i = 0; i < arrayList.size(); i++) {
      ImmutableArrayBuilder immutableListBuilder = (ImmutableArrayBuilder) arrayList.get(i);
      resultBuilder.add(
          immutableListBuilder == null ? ImmutableArray.empty() : immutableListBuilder.build());
    }
    return resultBuilder.build();
  }

  /**
   * Sums every group, weighted or not. Each weighted group then appends (total, its own value);
   * for example, values 2 and 3 give (5, 2) and (5, 3).
   */
  public static void updateWeights(ArrayList lists, long[] timesInGroupsUs) {
    long totalTimeUs = 0;
    for (int i = 0; i < timesInGroupsUs.length; i++) {
      long timeInGroup = timesInGroupsUs[i];
      totalTimeUs += timeInGroup;
    }
    for (int i = 0; i < lists.size(); i++) {
      ImmutableCollectionBuilder selectionList = (ImmutableArrayBuilder) lists.get(i);
      if (selectionList != null) {
        selectionList.addUnchecked(new SelectionWeight(totalTimeUs, timesInGroupsUs[i]));
      }
    }
  }

  /**
   * @param group The {@link TrackGroup}.
   * @param tracks The indices of the selected tracks within the {@link TrackGroup}.
   */
  public WeightedTrackSelection(TrackGroup group, int[] tracks) {
        super(group, tracks);
    }

    /**
     * The selection ignores playback speed, rebuffering, enabling and disabling.
     */
    @Override
    public void onPlaybackSpeedChanged(float playbackSpeed) {}

    @Override
    public void onRebuffer() {}

    @Override
    public void onDisabled() {}

    @Override
    public void onEnabled() {}
}
