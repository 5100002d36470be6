/*
 * Accepts only regular files whose lowercased name ends in .ttf or .otf, so "Font.OTF" passes and
 * folders never do.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Font files (.ttf, .otf) of the custom font folder.
 */
public final class FileTypeFilter implements FileFilter {
    public final int kind;

    public FileTypeFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        return file.isFile() && (name.endsWith(".ttf") || name.endsWith(".otf"));
    }
}
