package unnamed;

/**
 * Passes tracks and endTracks straight through. Only the seek map is wrapped, with this instance,
 * which carries offsetUs.
 */
public final class OffsetExtractorOutput implements ExtractorOutput {

    // end all tracks
    @Override
    public final void endTracks() {
        delegate.endTracks();
    }

    // return TrackOutput from delegate for given (id, type)
    @Override
    public final TrackOutput track(int idx, int type) {
        return delegate.track(idx, type);
    }

    public final long offsetUs;
    public final ExtractorOutput delegate;

    public OffsetExtractorOutput(long offsetUs, ExtractorOutput output) {
        this.offsetUs = offsetUs;
        this.delegate = output;
    }

    // wrap SeekMap in TimeOffsetSeekMap before passing it to the delegate
    @Override
    public final void seekMap(SeekMap seekMap) {
        // Every seek map the delegate receives is the offset wrapper, never the raw one.
        delegate.seekMap(new TimeOffsetSeekMap(this, seekMap, seekMap));
    }
}
