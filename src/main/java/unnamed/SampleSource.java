/*
 * Contract for a sample reader: skipTo seeks, readSample fills a SampleBuffer at a position, and
 * reportProgress reports values by index.
 */
package unnamed;

import java.io.EOFException;
import java.io.InterruptedIOException;

public interface SampleSource
{
    void skipTo(long position);

    boolean readSample(SampleBuffer buffer, long position) throws EOFException, InterruptedIOException, ParserException, ReadException, UnsupportedTypeException, StreamException, SeekException, PlaybackException2;

    void reportProgress(int index, long value);

}
