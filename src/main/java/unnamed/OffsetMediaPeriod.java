/*
 * Wraps a media period so that its timeline is shifted by a fixed offset: positions passed in have
 * offsetUs subtracted before they reach the source, and positions coming back have it added.
 * Sample streams are wrapped the same way, and callbacks from the source are re-sent with this
 * wrapper as the period, so listeners only see shifted times. prepare must run before any callback
 * arrives, because it stores the listener that callbacks are relayed to.
 */
package unnamed;

public final class OffsetMediaPeriod implements ReadWrapper, ChangeListener {
  public final ReadWrapper source;
  public ChangeListener callback;
  public final long offsetUs;

  public OffsetMediaPeriod(ReadWrapper mediaPeriod, long offsetUs) {
    this.source = mediaPeriod;
    this.offsetUs = offsetUs;
  }

  @Override
  public final boolean isLoading() {
    return this.source.isLoading();
  }

  @Override
  public final TrackGroupList getTrackGroups() {
    return this.source.getTrackGroups();
  }

  @Override
  public final boolean continueLoading(LoadingInfo loadingInfo) {
    LoadingInfoBuilder builder = new LoadingInfoBuilder();
    builder.playbackSpeed = loadingInfo.playbackSpeed;
    builder.lastRebufferRealtimeMs = loadingInfo.lastRebufferRealtimeMs;
    // Only the position is shifted; speed and rebuffer time are copied unchanged. With an offset
    // of 1,000,000 and a position of 3,000,000, the source sees 2,000,000.
    builder.positionUs = loadingInfo.positionUs - this.offsetUs;
    LoadingInfo loadingInfo2 = new LoadingInfo(builder);
    return this.source.continueLoading(loadingInfo2);
  }

  @Override
  public final void throwPendingError() {
    this.source.throwPendingError();
  }

  @Override
  public final long selectTracks(TrackSelection[] trackSelection, boolean[] retainFlags, SampleStream[] sampleStreamArr, boolean[] resetFlags, long positionUs) {
    // Unwraps the caller's streams so the source sees its own; null slots stay null.
    SampleStream[] innerStreams = new SampleStream[sampleStreamArr.length];
    for (int i = 0; i < sampleStreamArr.length; i++) {
      OffsetSampleStream offsetSampleStream = (OffsetSampleStream) sampleStreamArr[i];
      innerStreams[i] = offsetSampleStream != null ? offsetSampleStream.stream : null;
    }
    ReadWrapper mediaPeriod = this.source;
    long offset = this.offsetUs;
    long selectedPosition = mediaPeriod.selectTracks(trackSelection, retainFlags, innerStreams, resetFlags, positionUs - offset);
    // A slot keeps its existing wrapper when that wrapper still holds the same inner stream, new
    // or changed streams get a fresh wrapper, and a slot the source cleared becomes null.
    for (int i2 = 0; i2 < sampleStreamArr.length; i2++) {
      SampleStream sampleStream = innerStreams[i2];
      if (sampleStream == null) {
        sampleStreamArr[i2] = null;
      } else {
        SampleStream sampleStream2 = sampleStreamArr[i2];
        if (sampleStream2 == null || ((OffsetSampleStream) sampleStream2).stream != sampleStream) {
          sampleStreamArr[i2] = new OffsetSampleStream(sampleStream, offset);
        }
      }
    }
    return selectedPosition + offset;
  }

  @Override
  public final void discardBuffer(long positionUs) {
    this.source.discardBuffer(positionUs - this.offsetUs);
  }

  @Override
  public final void onLoadRequested(PlaybackSource2 loader) {
    ReadWrapper mediaPeriod = (ReadWrapper) loader;
    // getClass throws NullPointerException if prepare has not stored a callback yet.
    ChangeListener callback = this.callback;
    callback.getClass();
    callback.onLoadRequested(this);
  }

  @Override
  public final void onPrepared(ReadWrapper mediaPeriod) {
    ChangeListener callback = this.callback;
    callback.getClass();
    callback.onPrepared(this);
  }

  @Override
  public final void reevaluateBuffer(long positionUs) {
    this.source.reevaluateBuffer((positionUs) - this.offsetUs);
  }

  @Override
  public final void prepare(ChangeListener callback, long positionUs) {
    this.callback = callback;
    this.source.prepare(this, positionUs - this.offsetUs);
  }

  @Override
  public final long readDiscontinuity() {
    long m = this.source.readDiscontinuity();
    // This sentinel passes through unshifted, because adding the offset would make it look like a
    // real position.
    return m == -9223372036854775807L ? -9223372036854775807L : this.offsetUs + m;
  }

  @Override
  public final long getBufferedPosition() {
    long f = this.source.getBufferedPosition();
    // Long.MIN_VALUE passes through unshifted here and in getNextLoadPosition, for the same
    // reason.
    return f == Long.MIN_VALUE ? Long.MIN_VALUE : this.offsetUs + f;
  }

  @Override
  public final long getNextLoadPosition() {
    long k = this.source.getNextLoadPosition();
    return k == Long.MIN_VALUE ? Long.MIN_VALUE : this.offsetUs + k;
  }

  @Override
  public final long getAdjustedSeekPosition(long positionUs, ByteRange seekParameters) {
    long offset = this.offsetUs;
    // The request is shifted into source time, and the adjusted result is shifted back.
    return offset + this.source.getAdjustedSeekPosition(positionUs - offset, seekParameters);
  }

  @Override
  public final long seekTo(long positionUs) {
    long offset = this.offsetUs;
    return offset + this.source.seekTo(positionUs - offset);
  }
}
