package unnamed;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Lists the background files of a SlideshowView off the main thread, then starts them on it:
 * videos play through the two video views, photos cycle through two image views. A result for a
 * source that was replaced in the meantime is dropped.
 */
public final class MediaScanTask implements Runnable {
    public final SlideshowView view;
    public final File dir;
    public final int type;
    public final String folder;

    public MediaScanTask(SlideshowView view, File dir, int type, String folder) {
        this.view = view;
        this.dir = dir;
        this.type = type;
        this.folder = folder;
    }

    @Override
    public final void run() {
        final ArrayList files = view.collectFiles(type, dir, folder);
        view.handler.post(() -> {
            if (view.mediaType != type || !Objects.equals(view.subfolder, folder)
                    || view.videoViews != null || view.imageViews != null || view.playing) {
                return;
            }
            view.mediaFiles = files;
            if (files.isEmpty()) return;
            view.started = true;
            if (type == SlideshowView.MODE_VIDEO) {
                view.createViews();
                view.advance();
            } else {
                view.imageViews = new ImageView[2];
                for (int i = 0; i < 2; i++) {
                    ImageView iv = new ImageView(view.getContext());
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setVisibility(View.GONE);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
                    lp.gravity = Gravity.CENTER;
                    view.addView(iv, lp);
                    view.imageViews[i] = iv;
                }
                view.currentIndex = 0;
                view.handler.post(new BitmapTarget(19, view));
            }
        });
    }
}
