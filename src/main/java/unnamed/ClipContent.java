/*
 * Declares access to clip content, its URIs and description, plus release.
 */
package unnamed;

import android.content.ClipDescription;
import android.net.Uri;

public interface ClipContent {
    Object getContent();
    Uri getUri();
    Uri getStreamUri();
    ClipDescription getDescription();
    void release();
}
