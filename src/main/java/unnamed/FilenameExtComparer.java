package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * Orders backup files newest first: by modification time, then by name (the automatic names
 * carry their date and time).
 */
public final class FilenameExtComparer implements Comparator<File> {
    public final int kind;

    public FilenameExtComparer(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(File first, File second) {
        int byTime = Long.compare(second.lastModified(), first.lastModified());
        return byTime != 0 ? byTime : second.getName().compareTo(first.getName());
    }
}
