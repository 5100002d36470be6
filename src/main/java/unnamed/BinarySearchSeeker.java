/*
 * Finds the byte position for a target time by narrowing a byte range and a time range.
 * setSeekTargetUs must run first to create the SearchState. handlePendingSeek then loops: it skips
 * the input forward to the state's next position, asks the TimestampSearcher about the data there,
 * and tightens the low or high bound. It stops when the range is no wider than minimumSearchSize
 * or the searcher returns state 0. Whenever the input must jump elsewhere, resultForPosition fills
 * the PositionHolder and returns 1, and the kept SearchState lets the next call resume.
 */
package unnamed;

import java.io.EOFException;
import java.io.InterruptedIOException;

public abstract class BinarySearchSeeker {
    public SearchState searchState;
    public final TimestampSearcher searcher;
    public final SeekRanges seekRanges;
    public final int minimumSearchSize;

    public BinarySearchSeeker(SeekMap seekMap, TimestampSearcher timestampSearcher, long startTimeUs, long firstSamplePosition, long endPosition, long approxBytesPerFrame, long durationUs, int minimumSearchRange) {
        this.searcher = timestampSearcher;
        this.minimumSearchSize = minimumSearchRange;
        this.seekRanges = new SeekRanges(seekMap, startTimeUs, firstSamplePosition, endPosition, approxBytesPerFrame, durationUs);
    }

    /**
     * Repeating the current target keeps the narrowed state; any other time restarts from the full
     * seekRanges bounds.
     */
    public final void setSeekTargetUs(long timeUs) {
        SearchState currentSearchState = this.searchState;
        if (currentSearchState != null && currentSearchState.targetTimeUs == timeUs) {
            return;
        }
        SeekRanges ranges = this.seekRanges;
        this.searchState = new SearchState(timeUs, ranges.seekMap.timeUsToTargetTime(timeUs), ranges.lowTimeUs, ranges.highTimeUs, ranges.lowPosition, ranges.highPosition, ranges.searchMode);
    }

    public final int handlePendingSeek(SampleBuffer input, PositionHolder seekPositionHolder) throws EOFException, InterruptedIOException, ParserException, ReadException, UnsupportedTypeException, StreamException, SeekException, PlaybackException2 {
        while (true) {
            SearchState searchState = this.searchState;
            Assertions.checkNotNull(searchState);
            long firstPosition = searchState.lowPosition;
            long secondPosition = searchState.highPosition;
            long timestamp = searchState.nextPosition;
            // Example: low 1000, high 1500 and minimumSearchSize 600 leave a 500-byte range. That
            // ends the search at the low position, clearing the state and releasing the searcher.
            if (secondPosition - firstPosition <= this.minimumSearchSize) {
                this.searchState = null;
                this.searcher.release();
                return resultForPosition(input, firstPosition, seekPositionHolder);
            }
            long bytesToSkip = timestamp - input.getPosition();
            // Backward moves and forward gaps over 262144 bytes are not skipped. Instead the
            // caller seeks to the next position and calls again with the state kept.
            if (bytesToSkip < 0 || bytesToSkip > 262144) {
                return resultForPosition(input, timestamp, seekPositionHolder);
            }
            input.skipFully((int) bytesToSkip);
            // Resetting the peek position makes the searcher read from the skipped-to position.
            input.resetPeekPosition();
            SunTimes sunTimes = this.searcher.search(input, searchState.searchPosition);
            int state = sunTimes.state;
            long sunrise = sunTimes.sunrise;
            long sunset = sunTimes.sunset;
            switch (state) {
                case -3:
                    this.searchState = null;
                    this.searcher.release();
                    return resultForPosition(input, timestamp, seekPositionHolder);
                // The returned sunrise time and sunset position become the new low bound, and the
                // next position is recomputed inside the smaller range.
                case -2:
                    searchState.lowTimeUs = sunrise;
                    searchState.lowPosition = sunset;
                    searchState.nextPosition = SearchState.computeNextPosition(searchState.searchPosition, searchState.lowTimeUs, searchState.highTimeUs, searchState.lowPosition, searchState.highPosition, searchState.searchMode);
                    break;
                // Mirrors case -2, moving the high bound down instead.
                case -1:
                    searchState.highTimeUs = sunrise;
                    searchState.highPosition = sunset;
                    searchState.nextPosition = SearchState.computeNextPosition(searchState.searchPosition, searchState.lowTimeUs, searchState.highTimeUs, searchState.lowPosition, searchState.highPosition, searchState.searchMode);
                    break;
                // A short forward skip puts the input at sunset, so resultForPosition returns 0
                // and no seek is needed.
                case 0:
                    long bytesToSkip2 = sunset - input.getPosition();
                    if (bytesToSkip2 >= 0 && bytesToSkip2 <= 262144) {
                        input.skipFully((int) bytesToSkip2);
                    }
                    this.searchState = null;
                    this.searcher.release();
                    return resultForPosition(input, sunset, seekPositionHolder);
                default:
                    throw new IllegalStateException("Invalid case");
            }
        }
    }

    /**
     * Returns 0 when the input already sits at position; otherwise stores it in positionHolder and
     * returns 1 so the caller seeks there.
     */
    public static int resultForPosition(SampleBuffer sampleBuffer, long position, PositionHolder positionHolder) {
        if (position == sampleBuffer.getPosition()) {
            return 0;
        }
        positionHolder.position = position;
        return 1;
    }
}
