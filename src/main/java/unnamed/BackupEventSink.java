/*
 * Declares a sink that receives per-track playback events, note events and metadata bundles, plus
 * flush, open, shutdown and reset calls.
 */
package unnamed;

import android.os.Bundle;

public interface BackupEventSink {

    public void writeEvent(int track, PlaybackEvent event, long timestamp, int divisions);

    public void writeNoteEvent(int track, int pitch, int velocity, long timestamp);

    public void writeMetadata(Bundle metadata);

    public void flush();

    public void open();

    public void shutdown();

    public void reset();
}
