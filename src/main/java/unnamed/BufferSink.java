/*
 * Declares a contract for opening, snapshotting, reading and flushing a buffer, each result
 * returned as Object.
 */
package unnamed;

public interface BufferSink
{
    void open();

    void setCallback(final Callback2 callback);

    Object snapshot();

    Object read();

    void flush();
}
