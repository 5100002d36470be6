/*
 * Filters a directory listing by the ending of each file name.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts files whose lowercased name ends with suffix.
 */
public final class SuffixFilter implements FileFilter {
    public final String suffix;

    public SuffixFilter(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public final boolean accept(File file) {
        // Only the name is lowercased, so suffix must already be lowercase to match.
        return file.getName().toLowerCase(Locale.US).endsWith(suffix);
    }
}
