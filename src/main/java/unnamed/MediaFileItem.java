package unnamed;

import android.graphics.Bitmap;

import java.io.File;

/**
 * One file in the media browser. thumbnail and duration are filled in by the thumbnail task and
 * stay null until then, or when the file has no picture or duration.
 */
public final class MediaFileItem {
    public final File file;
    public final String title;
    public final MediaType type;
    public Bitmap thumbnail;
    public String duration;

    public MediaFileItem(File file, String title, MediaType type) {
        this.file = file;
        this.title = title;
        this.type = type;
    }
}
