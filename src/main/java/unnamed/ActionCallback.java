package unnamed;

import com.mivotro.android.SettingsActivity;

import java.io.File;

/**
 * The Custom Folder choice of the prebuilt download: the picked folder becomes the download
 * target.
 */
public final class ActionCallback implements DirectoryPickListener {
    public final SettingsActivity activity;
    public final int kind;
    public final PrebuiltManifest manifest;

    public ActionCallback(SettingsActivity activity, int kind, PrebuiltManifest manifest) {
        this.activity = activity;
        this.kind = kind;
        this.manifest = manifest;
    }

    @Override
    public final void onDirectoryPicked(File directory) {
        activity.downloadPrebuilt(manifest, directory);
    }
}
