package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Files of the configuration backup. Kind 1: preference files (*.xml in shared_prefs). Any other
 * kind: backup files (*.shub).
 */
public final class BackupFileFilter implements FileFilter {
    public final int kind;

    public BackupFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        return file.isFile() && name.endsWith(kind == 1 ? ".xml" : ".shub");
    }
}
