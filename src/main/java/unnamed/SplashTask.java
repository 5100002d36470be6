/*
 * Runs one step of the splash screen's startup, chosen by the step number given at construction.
 * Step 0 starts the activity's storage scan. Step 1 finds asset directories, gathers song codes
 * from their index files, rescans user content where it is stale, builds the song library and
 * picks a directory. Along the way it posts further steps and results to the activity's main
 * handler. Step 2 shows a missing-folder message, and any higher step shows the loading status.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import com.mivotro.android.SplashActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Pattern;

public final class SplashTask implements Runnable {
    public final int step;
    public final SplashActivity activity;

    public SplashTask(SplashActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int step = this.step;
        SplashActivity activity = this.activity;

        switch (step) {
            case 0: {
                int flag = SplashActivity.NO_FLAGS;
                activity.scanStorage();
                return;
            }
            case 1: {
                int flag = SplashActivity.NO_FLAGS;
                ArrayList directories = AssetDirectories.findAll(activity);
                boolean empty = directories.isEmpty();
                Handler mainHandler = activity.mainHandler;
                if (empty) {
                    // With no directories at all, step 2 shows the not-found message and nothing
                    // is scanned.
                    mainHandler.post(new SplashTask(activity, 2));
                    return;
                } else {
                    // Collect the keys of all indexed entries before scanning user content
                    HashSet knownKeys = new HashSet();
                    Iterator iterator = directories.iterator();

                    while (iterator.hasNext()) {
                        AssetDirectory directory = (AssetDirectory) iterator.next();
                        File contentDir = directory.getContentDir();
                        if (contentDir.exists() && contentDir.isDirectory()) {
                            // Only files accepted by filter type 3 are read as indexes. listFiles
                            // returns null on an I/O error, hence the null check.
                            File[] indexFiles = contentDir.listFiles(new FileFilterByType(3));
                            if (indexFiles != null) {
                                int count = indexFiles.length;

                                for (int index = 0; index < count; ++index) {
                                    File indexFile = indexFiles[index];

                                    try {
                                        for (Object entry : IdxParser.open(indexFile.getAbsolutePath()).entries) {
                                            knownKeys.add(((SongInfo) entry).code);
                                        }
                                    } catch (Exception e) {
                                        // A broken index is logged and skipped, so the remaining
                                        // files still contribute their codes.
                                        Log.e("SplashActivity", "Failed to pre-scan " + indexFile.getName(), e);
                                    }
                                }
                            }
                        }
                    }

                    // All known codes are collected before any rescan starts, so scanUserContent
                    // sees codes from every directory, not only the earlier ones.
                    iterator = directories.iterator();

                    while (iterator.hasNext()) {
                        AssetDirectory directory = (AssetDirectory) iterator.next();
                        // Both tests must hold for a rescan. A missing or outdated user-content
                        // file is left alone when the directory has no user media.
                        Pattern pattern = UserContentManager.SONG_WITH_ARTIST_PATTERN;
                        // The copy that loadUserContent reads decides.
                        File userContent = UserContentManager.currentUserContentFile(activity, directory);
                        // Rescan when user content is missing or older than the songs folder
                        if ((!userContent.exists()
                                || AssetDirectory.resolve(directory.root, "songs").lastModified() > userContent.lastModified())
                                && UserContentManager.hasUserMedia(directory)) {
                            // Progress message 28 for this directory is queued on the main handler
                            // before scanUserContent runs on the current thread.
                            mainHandler.post(new MessageRunnable(activity, 28, directory));
                            UserContentManager.scanUserContent(activity, directory, knownKeys);
                        }
                    }

                    // Step 3 sets the loading text while the library is built from all
                    // directories.
                    mainHandler.post(new SplashTask(activity, 3));
                    SongLibraryLoader library = SongLibraryLoader.buildLibrary(activity, directories);
                    AssetDirectory selected = (AssetDirectory) directories.get(0);
                    iterator = directories.iterator();

                    // The loop selects the first directory whose content folder has any files. If
                    // none has such a folder, it selects the last directory with user media, and
                    // otherwise the first in the list. For example, if A has only media and B has
                    // content files, B is chosen. If A and B both have only media, B is chosen.
                    while (iterator.hasNext()) {
                        AssetDirectory candidate = (AssetDirectory) iterator.next();
                        File contentDir = candidate.getContentDir();
                        if (contentDir.exists() && contentDir.isDirectory()) {
                            File[] files = contentDir.listFiles();
                            if (files != null && files.length > 0) {
                                selected = candidate;
                                break;
                            }
                        }

                        if (UserContentManager.hasUserMedia(candidate)) {
                            selected = candidate;
                        }
                    }

                    // Hands the library and the chosen directory to the activity with code 21, on
                    // the main handler.
                    mainHandler.post(new DispatchTask(activity, library, selected, 21));
                    return;
                }
            }
            case 2:
                activity.statusText.setText("Directory not found. Please check if the MivoTro folder\nis exists on Internal Storage, SD card or USB drive.");
                // Visibility 0 shows the actions, and focus moves to the settings button so the
                // user can act on the missing folder.
                activity.actionsLayout.setVisibility(0);
                activity.settingsButton.requestFocus();
                return;
            default:
                // Step 3, and any step above 2, only sets the loading text.
                activity.statusText.setText("Loading database...");
        }
    }
}
