package unnamed;

import java.io.File;

/**
 * A song file found by the user content scan. entryName is set only for a song inside a zip.
 */
public final class ScannedSong {
    public File file;
    public String entryName;
    public long size;
    public String title;
    public String singer;
    public String ext;
}
