/*
 * Callback contract with one method taking a SequenceableLoader and one taking a MediaPeriod.
 */
package unnamed;

import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.SequenceableLoader;

public interface MediaEventListener {
    void onPlayerEvent(SequenceableLoader sequenceableLoader);

    void onPlayerError(MediaPeriod mediaPeriod);
}
