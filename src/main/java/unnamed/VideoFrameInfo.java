package unnamed;

/**
 * A plain mutable holder. Nothing checks its values.
 */
public final class VideoFrameInfo {
   public int width;
   public int height;
   public int rotationDegrees;
   public int bitrate;
   public RecyclerViewHolder buffer;
}
