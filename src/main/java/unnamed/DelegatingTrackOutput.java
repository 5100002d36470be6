/*
 * Forwards extractor output to another ExtractorOutput unchanged, except in attach, where the seek
 * map is first wrapped in a TrackOutputWrapper that also receives this object, which carries
 * offsetUs.
 */
package unnamed;

public final class DelegatingTrackOutput implements ExtractorOutput {
    public final ExtractorOutput delegate;
    public final long offsetUs;

    public DelegatingTrackOutput(long offsetUs, ExtractorOutput delegate) {
        this.offsetUs = offsetUs;
        this.delegate = delegate;
    }

    @Override
    public void attach(Timeline2 seekMap) {
        TrackOutputWrapper wrappedMap = new TrackOutputWrapper(this, seekMap, seekMap);
        delegate.attach(wrappedMap);
    }

    @Override
    public void flush() {
        delegate.flush();
    }

    @Override
    public TrackOutput track(int trackId, int trackType) {
        return delegate.track(trackId, trackType);
    }
}
