package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Finds the MivoTro folders on every storage volume: internal storage first, then SD cards and
 * USB drives.
 */
public final class AssetDirectories {

    /**
     * Returns one entry for each volume that holds a MivoTro folder; an empty list when none does.
     */
    public static ArrayList<AssetDirectory> findAll(Context context) {
        ArrayList<AssetDirectory> dirs = new ArrayList<>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        for (File volume : storageRoots(context, storageManager)) {
            File folder = AssetDirectory.resolve(volume, "MivoTro");
            if (folder.isDirectory()) {
                dirs.add(new AssetDirectory(folder, volumeLabel(context, storageManager, volume)));
            }
        }
        return dirs;
    }

    // Volume roots, each once: the primary storage, the roots above each app files folder, and
    // from Android 11 every mounted volume (USB drives among them).
    public static ArrayList<File> storageRoots(Context context, StorageManager storageManager) {
        LinkedHashMap<String, File> roots = new LinkedHashMap<>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null) {
            roots.put(primary.getAbsolutePath(), primary);
        }
        for (File filesDir : context.getExternalFilesDirs(null)) {
            if (filesDir == null) continue;
            String path = filesDir.getAbsolutePath();
            int cut = path.indexOf("/Android/");
            if (cut > 0) {
                roots.put(path.substring(0, cut), new File(path.substring(0, cut)));
            }
        }
        if (Build.VERSION.SDK_INT >= 30 && storageManager != null) {
            for (StorageVolume volume : storageManager.getStorageVolumes()) {
                File dir = volume.getDirectory();
                if (dir != null && !roots.containsKey(dir.getAbsolutePath())) {
                    roots.put(dir.getAbsolutePath(), dir);
                }
            }
        }
        return new ArrayList<>(roots.values());
    }

    public static String volumeLabel(Context context, StorageManager storageManager, File volume) {
        StorageVolume storageVolume = storageManager != null ? storageManager.getStorageVolume(volume) : null;
        if (storageVolume != null) {
            String description = storageVolume.getDescription(context);
            if (description != null && !description.isEmpty()) {
                return description;
            }
        }
        return volume.equals(Environment.getExternalStorageDirectory()) ? "Internal Storage" : volume.getName();
    }
}
