/*
 * Merges a run of input buffers into this one. append copies each source's remaining bytes onto
 * the end of data, takes timeUs and flag bit 1 from the first buffer and lastTimeUs from the
 * latest one, and refuses a buffer once maxAppendCount appends are held or the bytes would pass
 * the size cap. clear empties it for the next run.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class AccumulatingBuffer
        extends DecoderInputBuffer
{

    public final boolean hasData()
    {
        return this.appendCount > 0;
    }

    public final boolean append(DecoderInputBuffer acc)
    {
        // The source must have none of these three flag bits set; a set one fails the check before
        // anything changes.
        Assertions.checkArgument(!acc.getFlag(1073741824));
        Assertions.checkArgument(!acc.getFlag(268435456));
        Assertions.checkArgument(!acc.getFlag(4));
        // The limits are checked only once something is held, so the first append is accepted
        // whatever its size.
        if (this.hasData())
        {
            if (this.appendCount >= this.maxAppendCount)
                return false;
            ByteBuffer accData = acc.data;
            if (accData != null)
            {
                ByteBuffer ownData = this.data;
                if (ownData != null)
                {
                    // position() counts the bytes already written. With 3,000,000 held, an
                    // 80,000-byte source makes 3,080,000 and is refused.
                    int size = ownData.position();
                    // Keep the accumulated payload within its size cap.
                    if (accData.remaining() + size > 3072000)
                        return false;
                }
            }
        }
        this.appendCount++;
        if (this.appendCount == 1)
        {
            this.timeUs = acc.timeUs;
            if (acc.getFlag(1))
                this.flags = 1;
        }
        ByteBuffer original = acc.data;
        if (original != null)
        {
            this.ensureSpaceForWrite(original.remaining());
            this.data.put(original);
        }
        this.lastTimeUs = acc.timeUs;
        return true;
    }

    @Override
    public final void clear()
    {
        super.clear();
        // Resetting the count makes the next append the first again, so its time and flag are
        // taken afresh.
        this.appendCount = 0;
    }

    public int maxAppendCount;
    public int appendCount;
    public long lastTimeUs;

    public AccumulatingBuffer(
            int bufferReplacementMode)
    {
        super(bufferReplacementMode);
    }

}
