package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Small helpers of the settings dialogs: dp to pixels, and a folder browser. The browser lists
 * the sub-folders of the current folder under ".. (up)"; a tap opens that folder, and "Use this
 * folder" hands the current one to the listener.
 */
public final class UiHelper implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final File folder;
    public final File[] children;
    public final DirectoryPickListener listener;

    public UiHelper(Activity activity, File folder, DirectoryPickListener listener) {
        this.activity = activity;
        this.folder = folder;
        this.listener = listener;
        File[] dirs = folder.listFiles();
        ArrayList<File> list = new ArrayList<>();
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File dir : dirs) {
                if (dir.isDirectory() && !dir.isHidden()) {
                    list.add(dir);
                }
            }
        }
        this.children = list.toArray(new File[0]);
    }

    /** 24 dp at density 2.0 gives 48 px. */
    public static int toPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void pickDirectory(Activity activity, File start, DirectoryPickListener listener) {
        new UiHelper(activity, start, listener).show();
    }

    public final void show() {
        if (activity.isFinishing()) {
            return;
        }
        String[] names = new String[children.length + 1];
        names[0] = ".. (up)";
        for (int i = 0; i < children.length; i++) {
            names[i + 1] = children[i].getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(folder.getAbsolutePath());
        builder.setItems(names, this);
        builder.setPositiveButton("Use this folder", this);
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onDirectoryPicked(folder);
            return;
        }
        File next = which == 0 ? folder.getParentFile() : children[which - 1];
        // At the top of the file system (or an unreadable parent) the same folder opens again.
        pickDirectory(activity, next != null && next.canRead() ? next : folder, listener);
    }
}
