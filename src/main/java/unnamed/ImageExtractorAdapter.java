/*
 * Wraps one MagicNumberSniffer and forwards extractor calls to it: the constructor chooses the
 * sniffer from type, and init, read, seek and sniff call it in every branch of their switches.
 * Type 1 gets the sniffer declared for "image/png"; every other type, 0 included, gets the
 * "image/bmp" one. asExtractor returns the adapter itself, and release does nothing.
 */
package unnamed;

import java.io.EOFException;
import java.io.InterruptedIOException;

public final class ImageExtractorAdapter implements Extractor {
    public final int type;
    public final MagicNumberSniffer extractor;

    public ImageExtractorAdapter(int type) {
        this.type = type;
        // E.g. type 0 or 5 falls to default and builds the "image/bmp" sniffer with arguments
        // 16973 and 2.
        switch (type)
        {
            case 1:
                    extractor = new MagicNumberSniffer(35152, 2, "image/png");
                    break;

            default:
                    extractor = new MagicNumberSniffer(16973, 2, "image/bmp");
                    break;
        }
    }

    @Override
    public final Extractor asExtractor() {
        return this;
    }

    @Override
    public final void init(ExtractorOutput output) {
        // All branches call the same sniffer, so type matters here only through the choice made in
        // the constructor.
        switch (type)
        {
            case 0:
                    extractor.init(output);
                    return;

            case 1:
                    extractor.init(output);
                    return;

            default:
                    extractor.init(output);
                    return;
        }
    }

    /**
     * The result and any exception come straight from the sniffer's read.
     */
    @Override
    public final int read(ExtractorInput2 input, ByteCounter byteCounter) throws EOFException, InterruptedIOException, NetworkErrorException, StatusException, SeekFailure, EndOfStreamException, ReadFailure, CloseFailure {
        switch (type)
        {
            case 0:
                    return extractor.read(input, byteCounter);

            case 1:
                    return extractor.read(input, byteCounter);

            default:
                    return extractor.read(input, byteCounter);
        }
    }

    /**
     * The call does not reach the sniffer.
     */
    @Override
    public final void release() {}

    @Override
    public final void seek(long position, long timeUs) {
        switch (type)
        {
            case 0:
                    extractor.seek(position, timeUs);
                    return;

            case 1:
                    extractor.seek(position, timeUs);
                    return;

            default:
                    extractor.seek(position, timeUs);
                    return;
        }
    }

    /**
     * Whether the input matches is decided only by the sniffer built in the constructor.
     */
    @Override
    public final boolean sniff(ExtractorInput2 input) throws EOFException, InterruptedIOException, NetworkErrorException, StatusException, SeekFailure, EndOfStreamException, ReadFailure, CloseFailure {
        switch (type)
        {
            case 0:
                    return extractor.sniff(input);

            case 1:
                    return extractor.sniff(input);

            default:
                    return extractor.sniff(input);
        }
    }
}
