package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * File filters picked by kind: 3 (splash pre-scan) and 5 (library build) accept index files,
 * named shubidx or megidx or ending in .shubidx or .megidx, in any case; 4 accepts .sf2 files.
 */
public final class FileFilterByType implements FileFilter {
    public final int kind;

    public FileFilterByType(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file) {
        switch (this.kind) {
            case 3:
            case 5: {
                String name = file.getName().toLowerCase(Locale.US);
                return name.equals("shubidx") || name.endsWith(".shubidx") || name.equals("megidx") || name.endsWith(".megidx");
            }
            case 4:
                // Sound fonts in a MivoTro/sound folder.
                return file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(".sf2");
            default:
                throw new IllegalStateException("Unknown filter kind " + this.kind);
        }
    }
}
