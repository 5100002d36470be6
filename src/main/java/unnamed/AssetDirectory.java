package unnamed;

import java.io.File;

/**
 * One MivoTro folder found on a storage volume: root is the folder itself, label names the
 * volume it sits on.
 */
public final class AssetDirectory {
    public final File root;
    public final String label;

    public AssetDirectory(File root, String label) {
        this.root = root;
        this.label = label;
    }

    /**
     * The index folder, root/idx, where the *.shubidx and *.megidx files live.
     */
    public final File getContentDir() {
        return resolve(root, "idx");
    }

    public static File resolve(File parent, String name) {
        return new File(parent, name);
    }
}
