/*
 * Plain mutable holder for a frame's width, height, rotation in degrees and bitrate, plus a
 * RecyclerView view holder.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class VideoFrameInfo {
   public int width;
   public int height;
   public int rotationDegrees;
   public int bitrate;
   public RecyclerView.ViewHolder buffer;
}
