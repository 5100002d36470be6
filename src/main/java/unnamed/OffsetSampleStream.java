/*
 * Wraps a SampleStream and shifts its timeline by offsetUs: positions passed in lose the offset
 * and timestamps read out gain it, while other calls pass straight through.
 */
package unnamed;

public final class OffsetSampleStream implements SampleStream {
    public final SampleStream delegate;
    public final long offsetUs;

    public OffsetSampleStream(SampleStream delegate, long offsetUs) {
        this.delegate = delegate;
        this.offsetUs = offsetUs;
    }

    @Override
    public final int skipData(long positionUs) {
        return this.delegate.skipData(positionUs - this.offsetUs);
    }

    @Override
    public final void maybeThrowError() {
        this.delegate.maybeThrowError();
    }

    @Override
    public final boolean isReady() {
        return this.delegate.isReady();
    }

    @Override
    public final int readData(TaskOwner formatHolder, vu buffer, int readFlags) {
        int result = this.delegate.readData(formatHolder, buffer, readFlags);
        // Only a buffer read (-4) carries a sample time; with an offset of 1,000,000, a sample at
        // 500,000 reports 1,500,000.
        if (result == -4) {
            buffer.timeUs += this.offsetUs;
        }
        return result;
    }
}
