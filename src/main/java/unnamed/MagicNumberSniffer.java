/*
 * Recognizes an input when an int read from its first sniffLength bytes equals magic, then passes
 * the whole input through as one sample on a single track. init must run before read: it creates
 * the track, gives it a format whose codecs field is the normalized language, and publishes a seek
 * map. read streams chunks of up to 1024 bytes, adding their sizes to bytesWritten. At end of
 * input it writes one sample's metadata covering all of them.
 */
package unnamed;

import java.io.IOException;

public final class MagicNumberSniffer
        implements Extractor
{

    private static final int STATE_TRACK = 1;
    private static final int STATE_END = 2;

    public final int magic;
    public final int sniffLength;
    public final String language;

    public ExtractorOutput output;
    public TrackOutput trackOutput;

    public int readState;
    public int bytesWritten;

    public MagicNumberSniffer(
            int magic,
            int sniffLength,
            String language)
    {
        this.magic = magic;
        this.sniffLength = sniffLength;
        this.language = language;
    }

    @Override
    public final void init(
            ExtractorOutput output)
    {
        this.output = output;
        this.trackOutput = output.track(
                /* id= */ 1024,
                /* type= */ 4);

        FormatBuilder format = new FormatBuilder();
        format.codecs = Util.normalize(language);
        trackOutput.format(new Format(format));

        output.endTracks();
        output.seekMap(new SeekMap());
        readState = STATE_TRACK;
    }

    @Override
    public final void seek(
            long position,
            long timeUs)
    {
        // A seek to 0, or any seek while still streaming, restarts the count. After the end, a
        // seek elsewhere leaves read returning -1.
        if (position == 0 || readState == STATE_TRACK)
        {
            readState = STATE_TRACK;
            bytesWritten = 0;
        }
    }

    @Override
    public final boolean sniff(
            ExtractorInput input)
            throws
            IOException
    {
        int length = sniffLength;
        int magic = this.magic;
        // Both values must be set; -1 in either fails the state check before any bytes are read.
        Assertions.checkState(magic != -1 && length != -1);

        ByteBuffer2 scratch =
                new ByteBuffer2(length);
        input.peekFully(/* offset= */ 0, length, scratch.data);
        return scratch.readInt() == magic;
    }

    @Override
    public final int read(
            ExtractorInput input,
            ByteCounter seekPosition)
            throws
            IOException
    {
        switch (readState)
        {
            case STATE_TRACK:
            {
                int bytesRead = trackOutput.sampleData(input, 1024, true);
                // -1 marks the end of the input
                if (bytesRead == -1) {
                    readState = STATE_END;
                    // One sample at time 0 spans every streamed byte; for example, reads of 1024,
                    // 1024 and 300 give a size of 2348.
                    trackOutput.sampleMetadata(
                            /* timeUs= */ 0,
                            /* flags= */ 1,
                            bytesWritten,
                            /* offset= */ 0,
                            /* cryptoData= */ null);
                    bytesWritten = 0;
                }
                else
                {
                    bytesWritten += bytesRead;
                }

                // Each streaming call returns 0, including the one that finds the end; only the
                // next call returns -1.
                return 0;
            }
            case STATE_END:
            {
                return -1;
            }
            default:
            {
                throw new IllegalStateException();
            }
        }
    }

    @Override
    public final Extractor asExtractor()
    {
        return this;
    }

    @Override
    public final void release()
    {}

}
