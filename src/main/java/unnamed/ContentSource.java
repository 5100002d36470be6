/*
 * Declares accessors for a clip, its source, its flags and a platform ContentInfo.
 */
package unnamed;

import android.content.ClipData;
import android.view.ContentInfo;

public interface ContentSource {
  ClipData getClip();

  int getSource();

  ContentInfo getContentInfo();

  int getFlags();
}
