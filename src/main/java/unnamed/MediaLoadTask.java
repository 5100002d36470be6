package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.mivotro.android.MediaListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Lists the files of the fragment's tab folder (mp3s/ or videos/ under the MivoTro folder) on a
 * background thread and hands them to the fragment on the main thread, sorted by name.
 */
public final class MediaLoadTask implements Runnable {
    public final MediaListFragment fragment;
    public final int kind;

    public MediaLoadTask(MediaListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MediaType type = fragment.mediaType;
        ArrayList<MediaFileItem> list = new ArrayList<>();
        File[] files = new File(fragment.mediaPath, type.folder).listFiles();
        if (files != null) {
            Arrays.sort(files, new FieldComparator(10));
            for (File f : files) {
                String name = f.getName();
                int dot = name.lastIndexOf('.');
                if (!f.isFile() || dot <= 0) continue;
                String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
                // The same files the players queue: videos by MIME type, audio by extension.
                boolean match;
                if (type == MediaType.VIDEO) {
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    match = mime != null && mime.startsWith("video/");
                } else {
                    match = ext.equals("mp3") || ext.equals("wav") || ext.equals("m4a") || ext.equals("aac");
                }
                if (match) {
                    list.add(new MediaFileItem(f, name.substring(0, dot), type));
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new MessageRunnable(fragment, 17, list));
    }
}
