package unnamed;

/**
 * Keeps the candidates for the player's periods and the timeline each of them was last found in.
 */
public final class TrackSelector
{
    public Candidate primary;

    public Candidate secondary;

    public Candidate fallback;

    public final TimeWindow window;

    public ImmutableArray candidates;

    /** The timeline each candidate was last found in. */
    public TrackMap timelines;


    /** Creates a new selector for the specified time window. */
    public TrackSelector(TimeWindow window)
    {
        this.window = window;
        final ReadOnlyIterator emptyIterator = ImmutableArray.EMPTY_ITERATOR;
        this.candidates = DefaultSettings.EMPTY;
        this.timelines = TrackMap.EMPTY;
    }

    /**
     * Returns the first candidate matching the player's current period, or {@code fallback} when
     * there are no candidates and it matches, else {@code null}.
     */
    public static Candidate findMatch(final PlayerBase player, final ImmutableArray candidates,
            final Candidate fallback, final TimeWindow window)
    {
        final ExoPlayer exoPlayer = (ExoPlayer) player;
        final Timeline timeline = exoPlayer.getCurrentTimeline();
        final int windowIndex = exoPlayer.getCurrentPeriodIndex();
        // An empty timeline gives a null UID, which no candidate's periodUid equals, so nothing
        // matches then.
        final Object periodUid = timeline.isEmpty() ? null : timeline.getUidOfPeriod(windowIndex);
        final boolean isContentPeriod = !exoPlayer.isPlayingAd() && !timeline.isEmpty();
        /** The ad group after the current position, or -1 while an ad plays or the timeline is empty. */
        final int currentPeriodIndex;
        if (isContentPeriod)
        {
            // Converts the position to a position within the period: 5000 ms is 5,000,000 us,
            // minus a period offset of 1,000,000 us gives 4,000,000 us.
            currentPeriodIndex = timeline.getPeriod(windowIndex, window)
                    .adGroupIndexAfter(MathUtil.msToUs(exoPlayer.getCurrentPosition()) - window.getPositionInWindowUs());
        }
        else currentPeriodIndex = -1;
        // Now iterate the candidates, return the first matching Candidate.
        for (int i = 0; i < candidates.size(); i++)
        {
            final Candidate candidate = (Candidate) candidates.get(i);
            // Candidates are checked in order, so the earliest match wins even if later ones also
            // match.
            if (matches(candidate, periodUid, exoPlayer.isPlayingAd(), exoPlayer.getCurrentAdGroupIndex(),
                    exoPlayer.getCurrentAdIndexInGroup(), currentPeriodIndex))
                return candidate;
        }
        // And now the fallback, if there are no candidates.
        if (candidates.isEmpty() && fallback != null
                && matches(fallback, periodUid, exoPlayer.isPlayingAd(), exoPlayer.getCurrentAdGroupIndex(),
                        exoPlayer.getCurrentAdIndexInGroup(), currentPeriodIndex))
            return fallback;
        return null;
    }

    /**
     * Checks whether the provided {@link Candidate} belongs to the period with the given UID and,
     * <ul>
     * <li>while an ad plays, has the given ad group and ad index,</li>
     * <li>else is no ad and has the given next ad group index.</li>
     * </ul>
     */
    public static boolean matches(final Candidate candidate, final Object uid,
            final boolean playingAd, final int adGroup, final int adIndex, final int adPeriodIndex)
    {
        // periodUid must be non-null here, or this throws.
        if (!candidate.periodUid.equals(uid)) return false;
        final int candidateGroup = candidate.adGroupIndex;
        // Content candidates carry adGroupIndex -1, so only the ad branch can match an ad
        // candidate.
        if (playingAd && candidateGroup == adGroup && candidate.adIndexInGroup == adIndex) return true;
        if (!playingAd && candidateGroup == -1 && candidate.nextAdGroupIndex == adPeriodIndex) return true;
        return false;
    }

    /**
     * Adds the candidate with the given timeline if it contains the candidate's period, else with
     * the timeline it was last found in, if any.
     */
    public final void addSelection(final PlayBuilder sb, final Candidate candidate, final Timeline timeline)
    {
        // A null primary, secondary or fallback is simply skipped.
        if (candidate == null) return;
        // A period missing from this timeline keeps the timeline it was last found in. A candidate
        // never found before is left out.
        if (timeline.getIndexOfPeriod(candidate.periodUid) != -1) sb.put(candidate, timeline);
        else
        {
            final Timeline previous = (Timeline) timelines.get(candidate);
            if (previous != null) sb.put(candidate, previous);
        }
    }

    /** Rebuilds {@link #timelines} for the current candidates against the given timeline. */
    public final void update(final Timeline timeline)
    {
        final PlayBuilder builder = BuilderFactory.newBuilder();
        if (candidates.isEmpty())
        {
            //@formatter:off
            addSelection(builder, secondary, timeline);
            // Equality checks add each distinct candidate once, even when fields share one
            // instance.
            if (!Assertions.areEqual(fallback, secondary )       ) addSelection(builder, fallback, timeline);
            if (!Assertions.areEqual(primary, secondary ) && !Assertions.areEqual(primary, fallback)) addSelection(builder, primary, timeline);
            //@formatter:on
        }
        else
        {
            for (int i = 0; i < candidates.size(); i++) addSelection(builder, (Candidate) candidates.get(i), timeline);
            // primary keeps its timeline even when it is not among the current candidates.
            if (!candidates.contains(primary)) addSelection(builder, primary, timeline);
        }
        // Replaced wholesale: candidates not added above lose their recorded timeline.
        timelines = builder.build();
    }
}
