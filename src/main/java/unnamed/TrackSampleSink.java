/*
 * Contract for a consumer of one track's samples. It takes the format, per-sample metadata and
 * sample bytes, either pushed from a SampleBuffer or pulled from a SampleReader, whole or in
 * parts. Both read methods return an int and declare many checked exceptions.
 */
package unnamed;

import java.io.EOFException;
import java.io.InterruptedIOException;

public interface TrackSampleSink {
    void setFormat(TrackFormat format);

    void writeSampleMetadata(long time, int flags, int size, int offset, SampleEncryption encryption);

    void writeSampleDataPart(int length, int part, SampleBuffer buffer);

    void writeSampleData(int length, SampleBuffer buffer);

    int readSampleData(SampleReader input, int length, boolean allowEnd) throws EOFException, InterruptedIOException,
            SampleAbortException, SampleFormatException, SampleSourceException, SampleStreamException,
            SampleInputException, SampleDataException;

    int readSampleDataPart(SampleReader input, int length, boolean allowEnd) throws EOFException, InterruptedIOException,
            SampleAbortException, SampleFormatException, SampleSourceException, SampleStreamException,
            SampleInputException, SampleDataException;
}
